/*
 * Single callback that receives the integer id of a picked item.
 */
package com.velbevik.view.fragment;

public interface ItemSelectionListener {

  void onItemSelected(int id);

}
