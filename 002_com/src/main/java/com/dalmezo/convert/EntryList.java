/*
 * ArrayList that keeps a reference to the parser that created it and starts holding one
 * Statement(0).
 */
package com.dalmezo.convert;

import com.dalmezo.convert.util.Statement;

import java.util.ArrayList;

final class EntryList
extends ArrayList {
    private BaseParser owner;

    EntryList(BaseParser owner) {
        super();
        this.owner = owner;
        this.add(new Statement(0));
    }
}
