/*
 * Gives each grid item a bottom gap of the given spacing and a one-pixel left gap, except items
 * whose layout position is a multiple of three (0, 3, 6, …), which get none.
 */
package com.zalvelin.hyhuo.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

  private int spacing;

  public GridSpacingDecoration(int spacing) {
    this.spacing = spacing;
  }

  @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    outRect.left = 1;
    outRect.bottom = spacing;
    outRect.right = 0;
    // First column of the three-column grid gets no left gap
    if (parent.getChildLayoutPosition(view)%3 == 0) {
      outRect.left = 0;
    }
  }
}
