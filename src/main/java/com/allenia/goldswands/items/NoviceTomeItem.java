/*
 * Reuses ApprenticeTomeItem as is, changing only the string that langPrefix returns.
 */
package com.allenia.goldswands.items;

/** The Novice Tome: shares the ApprenticeTomeItem logic under its own lang keys. */
public class NoviceTomeItem extends ApprenticeTomeItem {

    @Override
    protected String langPrefix() {
        return "item.goldswands.novice_tome";
    }
}
