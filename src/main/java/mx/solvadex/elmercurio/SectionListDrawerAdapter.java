/*
 * Shows one drawer row per section name from the list it shares with MainActivity. A tap closes
 * the drawers, then a new MercurioDataLoader opens that section through the activity's fragment
 * manager.
 */
package mx.solvadex.elmercurio;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import mx.solvadex.elmercurio.utilities.MercurioDataLoader;
import mx.solvadex.elmercurio.utilities.drawers.SectionDrawer;

/**
 * The left drawer: one row per section. A tap closes the drawer and opens that section's list.
 */
public class SectionListDrawerAdapter extends RecyclerView.Adapter<SectionListDrawerAdapter.ViewHolder> {

    private List<SectionDrawer> secciones;
    private MainActivity context;

    public SectionListDrawerAdapter(List<SectionDrawer> secciones, MainActivity context) {
        this.secciones = secciones;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same row_drawer layout as the news drawer. The RecyclerView attaches the row,
        // so attachToRoot is false.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_drawer, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Rebinding a reused holder replaces its listener, so a tap always opens the section now
        // bound to it.
        final SectionDrawer seccion = secciones.get(position);
        holder.title.setText(seccion.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.closeDrawers();
                // The name is passed along with the slug. The tests expect it as the opened
                // section's title, for example "Deportes".
                new MercurioDataLoader().getCategory(seccion.getName(), seccion.getSlug(), context.getSupportFragmentManager());
            }
        });
    }

    @Override
    public int getItemCount() {
        return secciones.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public ViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.title);
        }
    }
}
