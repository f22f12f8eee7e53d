/*
 * Callback through which a BackHandledFragment reports itself as the selected fragment.
 */
package com.garlator.bacteria.adapter;

public interface BackHandledInterface{
    public abstract void setSelectedFragment(BackHandledFragment selectedFragment);
}
