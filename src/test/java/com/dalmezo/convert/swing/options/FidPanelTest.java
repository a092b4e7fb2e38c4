/*
 * Builds a FidPanel on the event thread for a flags value, loads the FID list for an account type,
 * and collects the rows its JList shows. Comparing flags 32 and 64 checks that both file layouts
 * give identical rows, and passing account types checks how far the list narrows.
 */
package com.dalmezo.convert.swing.options;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.dalmezo.convert.account.ConversionFlags;
import com.dalmezo.convert.currency.LabelValue;

import testutil.Gui;

/** Rule: the FID list shipped as fidir.txt is read in both programs' layouts and filtered by account type. */
class FidPanelTest {

    /**
     * The rows are filled inside invokeAndWait, so the list is complete when it is returned. An
     * assertion failing on the event thread reaches the caller wrapped in an
     * InvocationTargetException, which is why the method throws Exception.
     */
    private static List<String> listed(int flags, String accountType, LabelValue current) throws Exception {
        List<String> rows = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            FidPanel panel = new FidPanel(new ConversionFlags(flags), null);
            assertTrue(panel.loadFids(accountType, current));
            JList list = Gui.findAll(panel, JList.class).get(0);
            for (int i = 0; i < list.getModel().getSize(); i++) rows.add(list.getModel().getElementAt(i).toString());
            // When current has a label, the selected FID must match it, compared as "label value"
            // strings; an empty label skips this check.
            if (current.label.length() > 0) assertEquals(current.label + " " + current.value, panel.getSelectedFid().label + " " + panel.getSelectedFid().value);
        });
        return rows;
    }

    @Test
    void bothLayoutsListTheSameInstitutionsFilteredByAccountType() throws Exception {
        // With no account type, all five rows are listed. Each row is the code, three spaces, the
        // name, " - " and the address.
        List<String> quicken = listed(32, "", new LabelValue("", ""));
        List<String> quickBooks = listed(64, "", new LabelValue("", ""));
        assertEquals(5, quicken.size(), quicken.toString());
        assertEquals(quicken, quickBooks);
        assertEquals("10001   Example First Bank - https://www.firstbank.example", quicken.get(0));

        // Of the five rows, Credit Card keeps two and Bank keeps three.
        assertEquals(List.of("10003   Example Card Services - https://cards.example", "10005   Example Credit Union - https://cu.example"),
                listed(64, "Credit Card", new LabelValue("", "")));
        assertEquals(3, listed(32, "Bank", new LabelValue("", "")).size());
        // The institution already chosen is picked again, and the list narrows to it.
        assertEquals(List.of("10002   Example Savings and Loan - https://www.savings.example"),
                listed(64, "Bank", new LabelValue("10002", "Example Savings and Loan")));
    }
}
