/*
 * Adapter that turns a list of categories into menu rows and highlights one selected row. The
 * selected row shows the category's on icon and a coloured label, and the other rows show the off
 * icon with a white label. A tap on a row's container only reports the category and its position
 * to the registered listener. The highlight moves only when a caller passes that position back
 * through setSelectedPosition, which redraws every row.
 */
package com.zalvelin.hyhuo.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvelin.hyhuo.R;
import com.zalvelin.hyhuo.activity.HomeActivity;
import com.zalvelin.hyhuo.bean.InitBean;
import com.zalvelin.hyhuo.global.ImageLoaderOptions;

import java.util.ArrayList;

public class HomeMenuAdapter extends BaseAdapter {

  private ArrayList<InitBean.Category> categories;
  private HomeActivity activity;
  private OnMenuItemClickListener listener;
  /**
   * Starts at 0, so the first category is highlighted until setSelectedPosition is called.
   */
  private int selectedPosition = 0;

  public HomeMenuAdapter(HomeActivity activity, ArrayList<InitBean.Category> categories) {
    this.activity = activity;
    this.categories = categories;
  }

  @Override public int getCount() {
    // A null list yields zero rows, so getView is never asked to index into it.
    return categories == null ? 0 : categories.size();
  }

  public void setSelectedPosition(int position) {
    selectedPosition = position;
    notifyDataSetChanged();
  }

  @Override public Object getItem(int i) {
    return null;
  }

  @Override public long getItemId(int i) {
    return 0;
  }

  @Override public View getView(final int position, View view, ViewGroup viewGroup) {
    // A new row builds a holder and stores it in the view's tag, and a recycled row reads the
    // holder back, so the lookups by id run only once per row view.
    MenuViewHolder holder = null;
    if (view == null) {
      holder = new MenuViewHolder();
      view = View.inflate(activity, R.layout.item_home_menu, null);
      holder.iconView = (ImageView) view.findViewById(R.id.iv_menu);
      holder.nameView = (TextView) view.findViewById(R.id.tv_menu);
      holder.container = (LinearLayout) view.findViewById(R.id.ll_item_menu);
      view.setTag(holder);
    } else {
      holder = (MenuViewHolder) view.getTag();
    }
    // Both branches set the icon and the colour, so a recycled row never keeps the look of the row
    // it showed before.
    if (selectedPosition == position) {
      ImageLoader.getInstance()
          .displayImage(categories.get(position).icon_on, holder.iconView, ImageLoaderOptions.list_options);
      holder.nameView.setTextColor(0xFFFF4834);
    } else {
      holder.nameView.setTextColor(Color.WHITE);
      ImageLoader.getInstance()
          .displayImage(categories.get(position).icon_off, holder.iconView, ImageLoaderOptions.list_options);
    }
    holder.nameView.setText(categories.get(position).name);
    // The click listener is replaced on every bind, so a recycled row reports its current
    // position, and the listener field is read at click time.
    holder.container.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        if (listener != null) {
          listener.onItemClick(categories.get(position), position);
        }
      }
    });
    return view;
  }

  public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
    this.listener = listener;
  }

  public interface OnMenuItemClickListener {
    public void onItemClick(InitBean.Category category, int selectedPosition);
  }

  static class MenuViewHolder {
    private ImageView iconView;
    public TextView nameView;
    private LinearLayout container;
  }
}
