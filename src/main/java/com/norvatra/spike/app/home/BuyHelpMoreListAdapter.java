/*
 * Feeds a ListView from a list of rows that render themselves; the adapter forwards getView,
 * isEnabled and getItemViewType to the row at each position. There are two kinds of row: headers,
 * which cannot be selected, and items, which can. The view type count equals the number of RowType
 * values. Each row inflates a new view and binds its own tvItemName on every call, so that field
 * refers to the view made last.
 */
package com.norvatra.spike.app.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norvatra.spike.app.R;

import java.util.List;

public class BuyHelpMoreListAdapter extends ArrayAdapter<BuyHelpMoreListAdapter.BuyHelpMoreListRow> {

    public enum RowType {HEADER_ITEM, LIST_ITEM}

    private LayoutInflater layoutInflater;

    public BuyHelpMoreListAdapter(Context context, List<BuyHelpMoreListRow> listItems) {
        // Resource id 0 is passed because getView is overridden, so the base class never inflates
        // a layout of its own.
        super(context, 0, listItems);
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        // Returns 2. ListView requires every getItemViewType result to be below this, which holds
        // because rows return RowType ordinals.
        return RowType.values().length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position).getView(layoutInflater, convertView);
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).isEnabled();
    }

    @Override
    public BuyHelpMoreListRow getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    public static class HeaderRow implements BuyHelpMoreListRow {
        TextView tvItemName;

        private String itemName;

        public HeaderRow(String itemName) {
            this.itemName = itemName;
        }

        public int getViewType() {
            return RowType.HEADER_ITEM.ordinal();
        }

        @Override
        public View getView(LayoutInflater inflater, View convertView) {
            View view = inflater.inflate(R.layout.row_buy_help_more_header, null);
            ButterKnife.bind(this, view);
            tvItemName.setText(itemName);
            return view;
        }

        @Override
        public boolean isEnabled() {
            // Returning false keeps header rows from being clicked or selected in the ListView.
            return false;
        }
    }

    public static class ItemRow implements BuyHelpMoreListRow {
        TextView tvItemName;

        private String itemName;

        public ItemRow(String itemName) {
            this.itemName = itemName;
        }

        public int getViewType() {
            return RowType.LIST_ITEM.ordinal();
        }

        @Override
        public View getView(LayoutInflater inflater, View convertView) {
            View view = inflater.inflate(R.layout.row_buy_help_more_item, null);
            ButterKnife.bind(this, view);
            tvItemName.setText(itemName);
            return view;
        }

        @Override
        public boolean isEnabled() {
            return true;
        }
    }

    public interface BuyHelpMoreListRow {
        /**
         * Must be a RowType ordinal, from 0 up to one less than the view type count.
         */
        public int getViewType();

        public View getView(LayoutInflater inflater, View convertView);

        public boolean isEnabled();
    }
}
