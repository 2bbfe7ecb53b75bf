/*
 * Presents a sequence of child adapters, with lone views wrapped as one-row adapters, as one list
 * adapter. pieceAt walks the active pieces to map a list position to a piece and a row inside it,
 * and leaves that row in localPosition for the caller to read right after. Every per-row method
 * depends on that call order. Child data changes are forwarded through one shared observer, and
 * setActive hides or shows a piece without removing it.
 */
package com.priratix.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One list made of views and adapters shown one after another, in the order they were added.
 * An added view is one row that can't be clicked. An inactive adapter takes no rows. Everything
 * should be added before the list is given this adapter, since the list reads the view type count
 * once.
 */
public class MergeAdapter extends BaseAdapter {

    private final List<ListAdapter> pieces = new ArrayList<>();
    /**
     * Pieces skipped by counting and position lookup. A hidden piece still keeps its range of view
     * types.
     */
    private final Set<ListAdapter> inactive = new HashSet<>();
    /**
     * The row within the piece that pieceAt last found.
     */
    private int localPosition;

    /**
     * One observer is registered on every piece, so a change in any piece is reported as a change
     * of the whole list.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public void addView(View view) {
        addAdapter(new ViewAdapter(view));
    }

    public void addAdapter(ListAdapter adapter) {
        pieces.add(adapter);
        adapter.registerDataSetObserver(observer);
    }

    public void setActive(ListAdapter adapter, boolean active) {
        if (active) {
            inactive.remove(adapter);
        } else {
            inactive.add(adapter);
        }
        notifyDataSetChanged();
    }

    /**
     * Positions are used up piece by piece. With active pieces of sizes 1, 3 and 2, position 2
     * passes the first piece (2 - 1 = 1) and lands in the second at row 1. A position past the
     * total returns null and leaves localPosition unchanged.
     */
    private ListAdapter pieceAt(int position) {
        for (ListAdapter piece : pieces) {
            if (inactive.contains(piece)) {
                continue;
            }
            int size = piece.getCount();
            if (position < size) {
                localPosition = position;
                return piece;
            }
            position -= size;
        }
        return null;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (ListAdapter piece : pieces) {
            if (!inactive.contains(piece)) {
                count += piece.getCount();
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        ListAdapter piece = pieceAt(position);
        return piece != null ? piece.getItem(localPosition) : null;
    }

    @Override
    public long getItemId(int position) {
        ListAdapter piece = pieceAt(position);
        // -1 when no piece covers the position.
        return piece != null ? piece.getItemId(localPosition) : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Unlike getItem, there is no null check: the list asks only for positions below getCount.
        ListAdapter piece = pieceAt(position);
        return piece.getView(localPosition, convertView, parent);
    }

    /**
     * Each piece gets its own range of view types, so rows are recycled only within a piece.
     */
    @Override
    public int getViewTypeCount() {
        // Inactive pieces are counted too, so the total stays the same when setActive is called
        // after the list has read it.
        int count = 0;
        for (ListAdapter piece : pieces) {
            count += piece.getViewTypeCount();
        }
        // At least 1, since a list adapter must report one or more view types even when it has no
        // pieces.
        return Math.max(count, 1);
    }

    @Override
    public int getItemViewType(int position) {
        ListAdapter piece = pieceAt(position);
        // offset is the sum of the type counts of all earlier pieces, active or not. With pieces
        // of 1, 2 and 1 types, type 0 of the third piece becomes 3.
        int offset = 0;
        for (ListAdapter other : pieces) {
            if (other == piece) {
                break;
            }
            offset += other.getViewTypeCount();
        }
        int type = piece.getItemViewType(localPosition);
        // Negative types, such as the ignore type, are passed through unchanged, since they mark
        // rows the list doesn't recycle.
        return type < 0 ? type : offset + type;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // false makes the list ask isEnabled for each row, which the added views need.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        ListAdapter piece = pieceAt(position);
        return piece != null && piece.isEnabled(localPosition);
    }

    private static class ViewAdapter extends BaseAdapter {
        private final View view;

        ViewAdapter(View view) {
            this.view = view;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return view;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }
}
