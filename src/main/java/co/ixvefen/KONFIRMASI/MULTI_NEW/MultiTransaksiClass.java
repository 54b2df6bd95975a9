/*
 * Loads courier options for every cart once the confirmation screen has built its carts.
 * initialize copies the cart list from the activity, and getEkspedisi sends one request per cart
 * with the cart index as the request id. Each reply returns through onTaskCompleted, which passes
 * that id to setEkspedisi as the cart position. setEkspedisi then fills that cart's spinner and
 * sets the cart's type.
 */
package co.ixvefen.KONFIRMASI.MULTI_NEW;

import android.widget.ArrayAdapter;

import co.ixvefen.AsyncTaskCompleteListener;
import co.ixvefen.GueUtils;
import co.ixvefen.HttpRequesterNew;
import co.ixvefen.KONFIRMASI.KostumEkspedisi;
import co.ixvefen.KONFIRMASI.MULTI_NEW.OBJECT_MULTI_NEW.New_MultiKeranjangClass;
import co.ixvefen.KONFIRMASI.MULTI_NEW.OBJECT_MULTI_NEW.TipeKeranjang;
import co.ixvefen.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiTransaksiClass implements AsyncTaskCompleteListener {
    KonfirmasiTransaksiMulti konfirmasiTransaksiMulti;
    ArrayList<New_MultiKeranjangClass> multiKeranjangClass;

    /**
     * Set to true before each request, and nothing in this class resets it, so every reply is
     * processed.
     */
    boolean status_get_ekspedisi = true;

    public MultiTransaksiClass(KonfirmasiTransaksiMulti konfirmasiTransaksiMulti) {
        this.konfirmasiTransaksiMulti = konfirmasiTransaksiMulti;
    }

    public void initialize(){
        multiKeranjangClass  = konfirmasiTransaksiMulti.getMultiKeranjangClass();
        getEkspedisi();
    }

    public void getEkspedisi(){
        // An empty cart list sends nothing. The request id equals the cart index, so replies can
        // arrive in any order and still reach the right cart.
        for (int i = 0; i < multiKeranjangClass.size(); i++){
            HashMap<String, String> param = new HashMap<>();
            param.put("url",konfirmasiTransaksiMulti.getString(R.string.endpoint)+"transaksi/get_ekspedisi.php");
            param.put("id_user", GueUtils.id_user(konfirmasiTransaksiMulti));
            param.put("id_origin",multiKeranjangClass.get(i).getIdOrigin());
            param.put("token_trans", konfirmasiTransaksiMulti.getToken_trans());

            status_get_ekspedisi = true;

            new HttpRequesterNew(konfirmasiTransaksiMulti, param, i, this);
        }
    }

    private void setEkspedisi(String response, int pos){
        try {

            JSONObject object = new JSONObject(response);

            // A status other than "ok" leaves the spinner untouched, and a JSON error is swallowed
            // without any message.
            if (object.optString("status").equals("ok")){
                JSONArray array = object.getJSONArray("data");
                ArrayList<String> stringArrayList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++){
                    JSONObject jsonObject = array.getJSONObject(i);


                    // The cart type is overwritten per entry, so the last matching entry wins. For
                    // example, a regular courier followed by "PRODUK DIGITAL" leaves the type
                    // DIGITAL, with both names listed.
                    if (jsonObject.optString("nama_ekspedisi").equals("PRODUK DIGITAL")){
                        konfirmasiTransaksiMulti.getMultiKeranjangClass().get(pos).setTipeKeranjang(TipeKeranjang.DIGITAL);

                        stringArrayList.add("PRODUK DIGITAL");
                    } else if (jsonObject.optString("nama_ekspedisi").equals("KOSTUM")){
                        // A KOSTUM entry without data_kostum_ekspedisi adds nothing and leaves the
                        // type unchanged. The value is read as text and parsed again, so it can be
                        // either a nested object or a JSON string. The price is parsed, but only
                        // the name is used here.
                        if (jsonObject.has("data_kostum_ekspedisi")){
                            JSONObject obj = new JSONObject(jsonObject.optString("data_kostum_ekspedisi"));
                            KostumEkspedisi objekKostumEkspedisi = new KostumEkspedisi(
                                    obj.optString("nama_kostum_ekspedisi"),
                                    obj.optInt("harga_kostum_ongkir")
                            );

                            stringArrayList.add(objekKostumEkspedisi.getNama_kostum_ekspedisi());

                            konfirmasiTransaksiMulti.getMultiKeranjangClass().get(pos).setTipeKeranjang(TipeKeranjang.KOSTUM);

                        }
                    } else if (jsonObject.optString("nama_ekspedisi").equals("COD MANUAL") || jsonObject.optString("nama_ekspedisi").equals("COD JNT") || jsonObject.optString("nama_ekspedisi").equals("DELIVERY")){
                        // COD and delivery options are not listed here
                    } else {
                        konfirmasiTransaksiMulti.getMultiKeranjangClass().get(pos).setTipeKeranjang(TipeKeranjang.EKSPEDISI);
                        stringArrayList.add(jsonObject.optString("nama_ekspedisi"));
                    }

                }

                ArrayAdapter<String> adapterSpinner = new ArrayAdapter<>(konfirmasiTransaksiMulti,
                        android.R.layout.simple_spinner_item, stringArrayList);
                adapterSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // Writes into the view holder stored on the cart at position pos, so that holder
                // must already be set when the reply arrives.
                konfirmasiTransaksiMulti.getMultiKeranjangClass().get(pos).getHolder().spinner_ekspedisi.setAdapter(adapterSpinner);
            }


        } catch (JSONException e){

        }
    }
    @Override
    public void onTaskCompleted(String response, int task_id) {
        if (status_get_ekspedisi){
            setEkspedisi(response, task_id);
        }
    }

    @Override
    public void onTimeOut() {

    }
}
