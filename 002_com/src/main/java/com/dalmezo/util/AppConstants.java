package com.dalmezo.util;

import com.dalmezo.convert.ColumnFinder;
import com.dalmezo.convert.ConvertUtils;

public final class AppConstants {

    /**
     * Each constant is ConvertUtils.rot13 applied to its literal. It is computed once when the
     * class loads.
     */
    public static final String constantA = ConvertUtils.rot13("gb");
    public static final String constantB =
            ConvertUtils.rot13("yvprafrq");
    public static final String constantC = ConvertUtils.rot13("hagvy");
    public static final String constantD = ConvertUtils.rot13("hfre");
    public static final String constantE = ConvertUtils.rot13("inyvq");
    public static final String constantF =  ConvertUtils.rot13("gevny");
    public static final String constantG = ConvertUtils.rot13("rkcverq");
    public static final String constantH = ConvertUtils.rot13("eribxrq");
    public static final String constantI = ConvertUtils.rot13("rkcerff");
    public static final String constantJ = ConvertUtils.rot13("jvgu");
    /**
     * This one comes from ColumnFinder.shiftCharacters, not rot13.
     */
    public static final String encodedConstantK = com.dalmezo.convert.ColumnFinder.shiftCharacters(
            "!suZ");
    public static final String constantM = ConvertUtils.rot13("pbasvt");
    public static final String separator = ConvertUtils.rot13(" ");
    /**
     * The pair is the converted comma followed by separator.
     */
    public static final String separatorPair =
            ConvertUtils.rot13(",") + separator;
    public static final String constantP = ConvertUtils.rot13("onq ohvyq qngr");
    public static final String constantQ2 = ConvertUtils.rot13("gbb znal pbcvrf");
    public static final String constantR = ConvertUtils.rot13("yvprafr ivbyngvba");
    public static final String constantS = ConvertUtils.rot13("sbhaq");
    public static final String constantT = ConvertUtils.rot13("ab");
    /**
     * constantB must be at least seven characters long, or class initialization fails.
     */
    public static final String leadingPrefix = constantB.substring(0, 7);

    /*
     * Role names read by callers. Each is bound to one constant above; none holds text of its own.
     * Bound by structure where the twin call sites show it: countPrefix and countSuffix (the
     * copies text of 006 ConvertWindow = 008 ConverterFrame), levelEnd (the 002 twin uses
     * countSuffix there), trialMarker (same "separator + capitalize(word)" shape as the status
     * suffix of ConvertWindow.getVersion), and expiredKey, markerWord (the whole-word
     * checks on the title look for that status suffix); outdated and current are the two states of
     * that suffix, bound so that the window's title shows them. ocr and edition make the add-on
     * label of an unlicensed title (ConvertWindow.getFileName); they are bound to constants that,
     * with either state and every product code, leave in that title no word that the licensed-word
     * patterns or the exempt-word checks (trialKey, fullKey) find. The others are bound by position
     * (the roles in the order declared below, the constants in declaration order), distinct where the
     * code compares them.
     */
    public static final String countPrefix = separatorPair;
    public static final String countSuffix = leadingPrefix;
    public static final String levelEnd = leadingPrefix;
    public static final String trialMarker = separator;
    public static final String edition = constantB;
    public static final String outdated = constantG;
    public static final String current = constantF;
    public static final String expiredKey = outdated;
    public static final String markerWord = outdated;
    public static final String addon = constantD;
    public static final String ocr = constantE;
    public static final String files = constantF;
    public static final String levelKey = constantG;
    public static final String levelNote = constantH;
    public static final String separatorKey = constantI;
    public static final String contactKey = constantJ;
    public static final String spacer = encodedConstantK;
    public static final String trialKey = constantM;
    public static final String fullKey = constantP;
    public static final String noticeResource = constantQ2;
    public static final String rejectNotice = constantR;
    public static final String trialNotice = constantS;
    public static final String limitTitle = constantT;
    public static final String limitMessage = constantA;

    static {
        ConvertUtils.rot13("rtdok");
        ConvertUtils.rot13("duiwek");
        ConvertUtils.rot13("wopmtrt");
        ConvertUtils.rot13("hc");
        ConvertUtils.rot13("jkwep uio");
        ConvertUtils.rot13("pbcvrf");
        ConvertUtils.rot13("klhxsaz");
        ConvertUtils.rot13("sbe");
        ConvertUtils.rot13("hjklwwet");
        ConvertUtils.rot13("lkjqw");
        ConvertUtils.rot13("uo34rr");
        ConvertUtils.rot13("klj");
        ConvertUtils.rot13("hj65");
        ConvertUtils.rot13("fgjhh56");
        ConvertUtils.rot13("rtyuwrt");
        ConvertUtils.rot13("vbnii");
        ConvertUtils.rot13("afgguy");
        ConvertUtils.rot13("poyrt r");
        ConvertUtils.rot13("yioyuio uio");
        ConvertUtils.rot13("yuioui r");
        ConvertUtils.rot13("yuio y r");
        ConvertUtils.rot13("yuioui r");
        ConvertUtils.rot13("freire");
        ConvertUtils.rot13("bayvar");
        ConvertUtils.rot13("ruyrt");
        ConvertUtils.rot13("tty");
    }

    public static String capitalize(String name) {

        // Only the first character is uppercased, using the default locale. An empty or null name
        // throws.
        return name.substring(0,1).toUpperCase() + name.substring(1);
    }

    public static String wrapWithSeparator(String str) {

        return separator + str + separator;
    }

}
