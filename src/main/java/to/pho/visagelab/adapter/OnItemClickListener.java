/*
 * Callback for a click on one RecyclerView item's view holder.
 */
package to.pho.visagelab.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

public interface OnItemClickListener {
    void onItemClick(@NonNull RecyclerView.ViewHolder holder);
}
