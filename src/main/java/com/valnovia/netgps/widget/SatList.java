/*
 * Shows a card whose nested list has a bold header row followed by one row per reported satellite,
 * giving id, constellation flag, signal, elevation, azimuth and status letters. bindView gives the
 * card a new inner adapter and registers the outer holder on the default EventBus. Each
 * SatelliteEvent then resizes that adapter on the UI thread to one more item than there are
 * satellites and hands each satellite to its SatelliteRow. It then rebinds the whole list.
 */
package com.valnovia.netgps.widget;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valnovia.netgps.R;
import com.valnovia.netgps.model.FloatFormat;
import com.valnovia.netgps.model.event.SatelliteEvent;
import com.valnovia.netgps.satellite.SatelliteLookup;
import com.valnovia.netgps.service.GpsSatelliteInfo;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.adapters.ItemAdapter;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SatList extends BaseWidgetItem {
  @SuppressLint("ResourceType")
  @Override
  public int getType() {
    return 11;
  }

  @Override
  public int getLayoutRes() {
    return R.layout.widget_tv_rv;
  }

  @Override
  public int getSpanSize() {
    return 4;
  }

  @Override
  public RecyclerView.ViewHolder getViewHolder(View view) {
    return new ViewHolder(view);
  }

  public class ViewHolder extends FastAdapter.ViewHolder<SatList> {
    @BindView(R.id.tvl)
    TextView tv1;

    @BindView(R.id.rvSatList)
    RecyclerView rv;

    @BindView(R.id.cv)
    CardView cv;

    /**
     * itemAdapter holds the SatelliteRow items and fastAdapter wraps it for rv. Both are replaced
     * on every bindView and stay null until the first bind, which onSatelliteUpdate checks.
     */
    private ItemAdapter itemAdapter;
    private FastAdapter fastAdapter;
    private RecyclerView.OnItemTouchListener touchForward;

    public ViewHolder(View view) {
      super(view);
      ButterKnife.bind(this, view);
    }

    /**
     * Unlike the single-value cards, unbinding leaves the rows and title as they are; only the
     * EventBus subscription ends.
     */
    @Override
    public void unbindView(SatList item) {
      if (EventBus.getDefault().isRegistered(this)) {
        EventBus.getDefault().unregister(this);
      }
    }

    @Override
    public void bindView(final SatList item, List<Object> payloads) {
      if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);

      tv1.setText(R.string.sat_svid_title_long);

      // A new adapter per bind discards rows left from whatever item this holder showed before;
      // the next event with a satellite list refills them.
      itemAdapter = new ItemAdapter();
      fastAdapter = FastAdapter.with(itemAdapter);

      rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
      rv.setAdapter(fastAdapter);
      // forward touches on the list to the card, in place of the listener of an earlier bind
      if (touchForward != null) rv.removeOnItemTouchListener(touchForward);
      rv.addOnItemTouchListener(touchForward = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
          // Each event the list sees is also fed to the card's onTouchEvent, so the card reacts to
          // touches landing on the list. Returning false leaves the event to rv itself.
          cv.onTouchEvent(e);
          return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }
      });

      // A freshly created ItemAdapter is empty, so this adds the header row as item 0 on every
      // bind.
      if (itemAdapter.getAdapterItemCount() == 0) {
        // first row is the header
        SatelliteRow row = new SatelliteRow();
        row.isHeader = true;
        itemAdapter.add(row);
      }
    }

    @Subscribe
    public void onSatelliteUpdate(SatelliteEvent event) {
      // Events that arrive before the first bind find no adapter and are ignored.
      if (itemAdapter == null || fastAdapter == null) return;
      // Subscribers run on the posting thread by default, so all adapter changes, and the bundle
      // read, happen in a Runnable on the card's UI thread.
      cv.post(new Runnable() {
        @Override
        public void run() {
          Bundle bundle = event.bundle;
          if (bundle.containsKey("m_loc_sat")) {
            ArrayList<GpsSatelliteInfo> satellites = bundle.getParcelableArrayList("m_loc_sat");
            int size = satellites.size();
            int count = itemAdapter.getAdapterItemCount();

            // adjust our adapter
            int relative = (count - 1) - size;
            // relative is rows present minus satellites. With a header plus 5 rows (count 6) and 3
            // satellites, relative is 2 and removeRange(3, 2) drops items 3 and 4, leaving 4
            // items. With only the header (count 1) and 4 satellites, relative is -4 and the loop
            // adds 4 rows. Either way the adapter ends with size + 1 items.
            if (relative > 0) {
              // remove items from adapter
              itemAdapter.removeRange(count - relative - 1, relative);
            } else if (relative < 0) {
              // add to adapter
              for (int i = 0; i > relative; i--) {
                itemAdapter.add(new SatelliteRow());
              }
            }

            // update our adapter items
            SatelliteRow cur;
            // Item i takes satellite i - 1, so rows follow the event's list order; existing row
            // objects are reused and only their satellite changes.
            for (int i = 0; i < itemAdapter.getAdapterItemCount(); i++) {
              if (i == 0) continue; // skip header
              cur = (SatelliteRow) itemAdapter.getAdapterItem(i);
              cur.setSatellite(satellites.get(i - 1));
            }

          }
          // Runs even when the bundle has no satellite list, so every visible row rebinds from its
          // current satellite.
          fastAdapter.notifyAdapterDataSetChanged();
        }
      });
    }
  }

  /**
   * One line of the inner list: either the header, marked by isHeader, or a row showing the
   * satellite last passed to setSatellite.
   */
  public static class SatelliteRow extends AbstractItem {
    volatile GpsSatelliteInfo satellite;
    /**
     * Guards satellite so bindView reads all fields from one satellite object even if setSatellite
     * runs on another thread during the bind.
     */
    final Object lock = new Object();
    volatile boolean isHeader = false;

    public void setSatellite(GpsSatelliteInfo satellite) {
      synchronized (lock) {
        this.satellite = satellite;
      }
    }

    /**
     * Every row, header included, reports type 0, so both kinds share the row_svid layout and
     * holders can be recycled between them. That is why bindView resets visibility and typeface
     * each time.
     */
    @Override
    public int getType() {
      //noinspection ResourceType
      return 0;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view) {
      return new ViewHolder(view);
    }

    @Override
    public int getLayoutRes() {
      return R.layout.row_svid;
    }

    /**
     * Our ViewHolder
     * Provides access to our UI components.
     */
    protected static class ViewHolder extends FastAdapter.ViewHolder<SatelliteRow> {

      @BindView(R.id.sv_id)
      TextView sv_id;

      @BindView(R.id.signal)
      TextView signal;

      @BindView(R.id.status_flags)
      TextView status_flags;

      @BindView(R.id.gnss_flag_layout)
      FrameLayout gnss_flag_layout;

      @BindView(R.id.gnss_flag_header)
      TextView gnss_flag_header;

      @BindView(R.id.gnss_flag)
      ImageView gnss_flag;

      @BindView(R.id.elevation)
      TextView elevation;

      @BindView(R.id.azimuth)
      TextView azimuth;

      StringBuilder statusBuilder = new StringBuilder();

      public ViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
      }

      private TextView setBold(TextView view) {
        view.setTypeface(view.getTypeface(), Typeface.BOLD);
        return view;
      }

      /**
       * Typeface.create derives a regular-weight face from the current one, undoing the bold a
       * header bind applied to this view.
       */
      private TextView setNormal(TextView view) {
        view.setTypeface(Typeface.create(view.getTypeface(), Typeface.NORMAL));
        return view;
      }

      @Override
      public void unbindView(SatelliteRow satRow) {
        //empty
      }

      @Override
      public void bindView(final SatelliteRow satRow, List<Object> payloads) {
        // The header row shows bold column titles. The flag image and its frame are hidden and
        // gnss_flag_header text takes their place.
        if (satRow.isHeader) {
          setBold(sv_id).setText(R.string.sat_row_svid);
          setBold(gnss_flag_header).setText(R.string.sat_row_gnss);
          gnss_flag_header.setVisibility(View.VISIBLE);
          gnss_flag.setVisibility(View.GONE);
          gnss_flag_layout.setVisibility(View.GONE);
          setBold(signal).setText(R.string.sat_row_signal);
          setBold(elevation).setText(R.string.sat_row_elevation);
          setBold(azimuth).setText(R.string.sat_row_azimuth);
          setBold(status_flags).setText(R.string.sat_row_flags);

          return;
        }

        // make sure flag is visible, it is hidden for unknown systems
        gnss_flag_header.setVisibility(View.GONE);
        gnss_flag.setVisibility(View.VISIBLE);
        gnss_flag_layout.setVisibility(View.VISIBLE);

        // Each weight is reset because this holder may last have shown the header in bold.
        setNormal(sv_id);
        setNormal(gnss_flag_header);
        setNormal(signal);
        setNormal(elevation);
        setNormal(azimuth);
        setNormal(status_flags);

        synchronized (satRow.lock) {
          // onSatelliteUpdate sets each row's satellite before notifying, but a row with none set
          // returns here with its texts left from any earlier bind.
          if (satRow.satellite == null) return;
          // SVID
          sv_id.setText(String.valueOf(satRow.satellite.getPrn()));

          // GPS FLAGS
          switch (SatelliteLookup.getSystemByTypeAndId(satRow.satellite.getConstellationType(), satRow.satellite.getPrn())){
            // The constellation type and id pick a system. UNKNOWN uses INVISIBLE, so the flag
            // still takes up its space, while each known system sets its image and restores
            // VISIBLE.
            case UNKNOWN:
              gnss_flag.setVisibility(View.INVISIBLE);
              break;
            case NAVSTAR:
            case GALAXY_15: {
              gnss_flag.setImageResource(R.drawable.ic_flag_usa);
              if (gnss_flag.getVisibility() != View.VISIBLE) gnss_flag.setVisibility(View.VISIBLE);
              break;
            }
            case GLONASS: {
              gnss_flag.setImageResource(R.drawable.ic_flag_russia);
              if (gnss_flag.getVisibility() != View.VISIBLE) gnss_flag.setVisibility(View.VISIBLE);
              break;
            }
            case ANIK: {
              gnss_flag.setImageResource(R.drawable.ic_flag_canada);
              if (gnss_flag.getVisibility() != View.VISIBLE) gnss_flag.setVisibility(View.VISIBLE);
              break;
            }
            case INMARSAT_3F2:
            case INMARSAT_3F5:
            case INMARSAT_4F3: {
              gnss_flag.setImageResource(R.drawable.ic_flag_united_kingdom);
              if (gnss_flag.getVisibility() != View.VISIBLE) gnss_flag.setVisibility(View.VISIBLE);
              break;
            }
            case SES_5:
            case ASTRA_5B: {
              gnss_flag.setImageResource(R.drawable.ic_flag_luxembourg);
              if (gnss_flag.getVisibility() != View.VISIBLE) gnss_flag.setVisibility(View.VISIBLE);
              break;
            }
            case BEIDOU: {
              gnss_flag.setImageResource(R.drawable.ic_flag_china);
              if (gnss_flag.getVisibility() != View.VISIBLE) gnss_flag.setVisibility(View.VISIBLE);
              break;
            }
            case GALILEO: {
              gnss_flag.setImageResource(R.drawable.ic_flag_galileo);
              if (gnss_flag.getVisibility() != View.VISIBLE) gnss_flag.setVisibility(View.VISIBLE);
              break;
            }
            case QZSS: {
              gnss_flag.setImageResource(R.drawable.ic_flag_japan);
              if (gnss_flag.getVisibility() != View.VISIBLE) gnss_flag.setVisibility(View.VISIBLE);
              break;
            }
            case GAGAN: {
              gnss_flag.setImageResource(R.drawable.ic_flag_gagan);
              if (gnss_flag.getVisibility() != View.VISIBLE) gnss_flag.setVisibility(View.VISIBLE);
              break;
            }
          }

          // signal
          signal.setText(FloatFormat.formatFloat(satRow.satellite.getSnr(), 1));

          // elevation
          elevation.setText(FloatFormat.formatFloat(satRow.satellite.getElevation(), 1));

          // azimuth
          azimuth.setText(FloatFormat.formatFloat(satRow.satellite.getAzimuth(), 1));

          // flags
          statusBuilder.setLength(0);
          // Letters appear in fixed order A, E, U for almanac, ephemeris and used in fix. A
          // satellite with almanac that is in use shows AU, and one with none of them shows an
          // empty string.
          if (satRow.satellite.isAlmanacAvailable()) statusBuilder.append('A');
          if (satRow.satellite.isEphemerisAvailable()) statusBuilder.append('E');
          if (satRow.satellite.isUsedInFix()) statusBuilder.append('U');
          status_flags.setText(statusBuilder.toString());
        }
      }
    }

  }

}
