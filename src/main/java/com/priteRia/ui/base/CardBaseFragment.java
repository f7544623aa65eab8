package com.priteRia.ui.base;

/**
 * Base class for the fragments drawn as a card; it keeps the card's measured height.
 */
public class CardBaseFragment extends BaseFragment {

    /**
     * Height of the card in pixels, written by the subclass once the card is laid out.
     */
    public int h;
}
