/*
 * Shows the bill list inside the transaction screen and is driven by calls from outside the
 * fragment. onCreateView only inflates the layout and looks up the views. Callers then pass an
 * adapter to setTagihanFragment, call noDataTagihan for the empty state and call hideTagihan to
 * hide the progress bar. All three use fields that are set only in onCreateView.
 */
package co.ixvefen.RIWAYAT_TRANSAKSI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.ixvefen.BrandUtls;
import co.ixvefen.FRAGMENT_UTAMA.TransaksiFragment;
import co.ixvefen.R;

import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class TagihanFragment extends Fragment {

    private RecyclerView rvView;
    private TextView txt_nodata;
    private LinearLayout proses_nodata;
    private ImageView img_nodata;
    private ProgressBar progressBar;

    /**
     * The default text and cart image are set first. Branded values from BrandUtls replace them
     * only for keys that are present, and Picasso falls back to the same cart image while loading
     * or on error. The first three lines are outside the try, so this method needs onCreateView to
     * have run.
     */
    public void noDataTagihan(String text){
        proses_nodata.setVisibility(View.VISIBLE);
        txt_nodata.setText(text);
        img_nodata.setImageResource(R.drawable.shoppingcart);

        try{
            // isAdded() guards getActivity(). getTeksnIcon is called twice, once for the null
            // check and once for the data.
            if (isAdded() && BrandUtls.getTeksnIcon(getActivity()) != null){
                JSONObject data = BrandUtls.getTeksnIcon(getActivity());

                if (data.has("txt_13")){
                    txt_nodata.setText(data.optString("txt_13"));
                }
                if (data.has("img_7")){
                    Picasso.with(getActivity()).load(data.optString("img_7")).placeholder(R.drawable.shoppingcart).error(R.drawable.shoppingcart).into(img_nodata);
                }
            }
        }catch (Exception ignore){}
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_proses, container, false);

        rvView = rootView.findViewById(R.id.rv_proses);
        txt_nodata = rootView.findViewById(R.id.textView40);
        proses_nodata = rootView.findViewById(R.id.proses_nodata);
        img_nodata = rootView.findViewById(R.id.imageView17);
        progressBar = rootView.findViewById(R.id.p);

        return rootView;
    }

    /**
     * Attaches the list adapter and refreshes it. Any exception is swallowed, so a call made
     * before onCreateView, when rvView is still null, does nothing.
     */
    public void setTagihanFragment(TransaksiFragment.Recycler_ListTransaksi data){
        try{
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            rvView.setLayoutManager(linearLayoutManager);
            rvView.setHasFixedSize(true);
            rvView.setAdapter(data);

            data.notifyDataSetChanged();
        }catch (Exception ignore){

        }
    }

    public void hideTagihan(){
        try{
            // The null check allows this method to be called before the view exists.
            if (progressBar != null){
                progressBar.setVisibility(View.GONE);
            }
        }catch (Exception ignore){

        }

    }
}
