/*
 * Shows the multi-seller checkout confirmation screen. On create it closes at once when
 * GueUtils.getLibur reports true. Otherwise it binds the views, shows a progress dialog and posts
 * the user id (plus a saldo flag when enabled) to the detail endpoint as request 1. The reply
 * comes back through onTaskCompleted into addData, which reads the transaction token and product
 * list, groups the products into carts by origin and binds them to the RecyclerView. Only then
 * does it create MultiTransaksiClass, which reads the carts and token back through the public
 * getters, so those getters return null until addData has succeeded.
 */
package co.ixvefen.KONFIRMASI.MULTI_NEW;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.ixvefen.AsyncTaskCompleteListener;
import co.ixvefen.GueUtils;
import co.ixvefen.HttpRequesterNew;
import co.ixvefen.KONFIRMASI.MULTI_NEW.OBJECT_MULTI_NEW.New_MultiKeranjangClass;
import co.ixvefen.KONFIRMASI.MULTI_NEW.OBJECT_MULTI_NEW.New_MultiProdukClass;
import co.ixvefen.KONFIRMASI.MULTI_NEW.OBJECT_MULTI_NEW.New_Recycler_Keranjang;
import co.ixvefen.R;

import es.dmoral.toasty.Toasty;

import id.costum.EditTextCurrency;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KonfirmasiTransaksiMulti extends AppCompatActivity implements AsyncTaskCompleteListener {

    private RecyclerView rv_list_transaksi;
    private TextView txt_total_transaksi;
    private Button btn_konfirmasi_belanja;

    //ALAMAT
    private TextView txt_alamat_kota;
    private TextView txt_kontak_detail;
    private TextView txt_alamat_lengkap;
    private TextView txt_no_alamat;
    private Button btn_tambah_alamat;
    private LinearLayout linier_list_alamat;
    private CardView card_alamat;

    private RadioButton radio_transfer;
    private LinearLayout linier_transfer;
    private RadioButton radio_saldo;
    private LinearLayout linier_saldo;
    private TextView txt_jumlah_saldo;
    private Spinner spinner_rekening;
    private EditTextCurrency edit_jumlah_keuntungan;
    private RadioButton radio_delivery;
    private RadioGroup radiogrup_delivery;
    private RadioButton radio_ekspedisi;
    private LinearLayout linier_ekspedisi;
    private Button btn_pilih_alamat_single;
    private Button btn_info_otomatis;

    private RadioButton radio_cod;
    private TextView txt_total_berat;
    private Switch switch_konfirmasi;

    private RadioGroup radiogrup_pembayaran;
    private TextView txt_saldo_tidak_cukup;
    private LinearLayout linier_kode_unik;
    private TextView txt_kode_trans;
    private CardView card_ongkir;
    private LinearLayout linier_dropship;
    private Switch switch_dropship;
    private EditText edit_nama_pengirim;
    private EditText edit_no_hp_dropship;
    private Switch switch_promo;
    private TextView txt_voucher;
    private TextView txt_tipe_cod;

    private Button btn_pilih_delivery;
    private TextView txt_total_ongkir_delivery;
    private TextView txt_nama_delivery;
    private LinearLayout linier_delivery_card;
    private LinearLayout linier_selsai_delivery;
    private LinearLayout linier_margin;
    private TextView txt_jumlah_keuntungan_info;



    /**
     * Built in addData, one cart per run of consecutive products with the same origin; shared with
     * the adapter and with MultiTransaksiClass, which both index into it by position.
     */
    private ArrayList<New_MultiKeranjangClass> multiKeranjangClass;
    /**
     * Set from the detail reply. addData rejects a missing or empty value, and MultiTransaksiClass
     * sends it with every courier request.
     */
    private String token_trans;

    /**
     * Created only after the carts and token exist, because its initialize reads them immediately.
     */
    private MultiTransaksiClass multiTransaksiClass;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_konfirmasi_transaksi);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // finish() only schedules the close, so the toast below is still shown. initializeView and
        // the request are skipped, so no view is bound on this path.
        if (GueUtils.getLibur(this)){
            finish();
            Toast toast_info = Toast.makeText(this, "Maaf, toko "+ getString(R.string.toko_name)+ " saat ini sedang tutup.", Toast.LENGTH_LONG);
            toast_info.setGravity(Gravity.CENTER,0,0);
            toast_info.show();
        }else {
            // initializeView ends by sending the detail request, so every view is bound before any
            // reply can reach addData.
            initializeView();
            // HttpRequesterNew dismisses it when the reply arrives.
            GueUtils.showSimpleProgressDialog(this);
        }
    }

    /**
     * Expects a top-level "token_trans" and a "produk" object holding "status" and "data_produk".
     * Any exception in parsing shows an error and closes the screen, like the not-found path.
     */
    private void addData(String response){
        try {

            JSONObject object = new JSONObject(response);


            JSONObject objectProduk = object.getJSONObject("produk");
            // A missing "produk" object makes getJSONObject above throw, which lands in the catch.
            // Here the screen closes when the status is "none" or the token is absent or empty.
            if (objectProduk.optString("status").equals("none") || !object.has("token_trans") || object.optString("token_trans","").equals(""))
            {
                Toasty.warning(this, "Produk tidak ditemukan").show();
                GueUtils.removeSimpleProgressDialog();
                finish();
                return;
            }
            token_trans = object.optString("token_trans");
            // getJSONArray throws when data_produk is absent, so a valid token with no product
            // list ends in the catch, not on an empty screen.
            JSONArray array = objectProduk.getJSONArray("data_produk");

            New_MultiProdukClass multiProdukClass;
            ArrayList<New_MultiProdukClass> multiProdukClasses = new ArrayList<>();

            // Missing numeric fields become 0 through optInt, and missing text fields become empty
            // strings through optString.
            for (int i = 0; i < array.length(); i++){
                JSONObject jsonObject = array.getJSONObject(i);
                multiProdukClass = new New_MultiProdukClass(
                        jsonObject.optString("id_cart"),
                        jsonObject.optString("id_barang"),
                        jsonObject.optString("id_origin"),
                        jsonObject.optString("nama_barang"),
                        jsonObject.optString("url_gambar_barang"),
                        jsonObject.optString("harga_grosir"),
                        jsonObject.optString("setting_barang"),
                        jsonObject.optString("catatan_cart"),
                        jsonObject.optInt("berat"),
                        jsonObject.optInt("harga_barang"),
                        jsonObject.optInt("jumlah_barang"),
                        jsonObject.optString("id_kategori")
                );
                // Membership data sits at the top level of the reply, so when status_membership is
                // "ok" the same data_membership object is attached to every product. If that
                // object is absent, getJSONObject throws and the catch closes the screen.
                if (object.optString("status_membership").equals("ok")) {
                    multiProdukClass.setMembershipClassMulti(object.getJSONObject("data_membership"));
                }

                multiProdukClasses.add(multiProdukClass);

            }

            // group consecutive products sharing the same origin into one cart
            multiKeranjangClass = new ArrayList<>();
            // "0" marks that no cart has been opened yet. Only the previous product's origin is
            // compared, so origins A, A, B, A give three carts: [A, A], [B], [A]. A product whose
            // own origin is "0" puts temp_origin back to "0", so the next product always opens a
            // new cart.
            String temp_origin = "0";

            for (int k =0; k < multiProdukClasses.size(); k++) {
                if (temp_origin.equals("0")) {
                    ArrayList<New_MultiProdukClass> produkKeranjang = new ArrayList<>();
                    produkKeranjang.add(multiProdukClasses.get(k));
                    multiKeranjangClass.add(new New_MultiKeranjangClass(produkKeranjang));
                    temp_origin = multiProdukClasses.get(k).getId_origin();
                } else if (temp_origin.equals(multiProdukClasses.get(k).getId_origin())) {
                    // Appends to the last cart, which is the one opened for the current
                    // temp_origin.
                    multiKeranjangClass.get(multiKeranjangClass.size()-1).getMultiProdukCheckouts().add(multiProdukClasses.get(k));


                } else {
                    ArrayList<New_MultiProdukClass> produkKeranjang = new ArrayList<>();
                    produkKeranjang.add(multiProdukClasses.get(k));
                    multiKeranjangClass.add(new New_MultiKeranjangClass(produkKeranjang));
                    temp_origin = multiProdukClasses.get(k).getId_origin();

                }
            }

            New_Recycler_Keranjang adapter = new New_Recycler_Keranjang(this, multiKeranjangClass);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            rv_list_transaksi.setLayoutManager(linearLayoutManager);
            rv_list_transaksi.setHasFixedSize(true);
            rv_list_transaksi.setAdapter(adapter);

            // Carts and token are both set by this point, and initialize relies on that.
            multiTransaksiClass = new MultiTransaksiClass(this);
            multiTransaksiClass.initialize();


        } catch (Exception e){
            Toasty.error(this, "Data keranjang gagal dimuat", Toast.LENGTH_LONG).show();
            GueUtils.removeSimpleProgressDialog();
            finish();
        }
    }

    /**
     * Must run before the detail reply is handled, because addData writes to rv_list_transaksi.
     */
    private void initializeView(){
        txt_total_transaksi = findViewById(R.id.total_transaksi);
        btn_konfirmasi_belanja = findViewById(R.id.konfirmasi_belanja);
        card_alamat = findViewById(R.id.card_alamat);
        txt_no_alamat = findViewById(R.id.no_alamat);
        linier_list_alamat = findViewById(R.id.linier_list_alamat);
        txt_alamat_lengkap = findViewById(R.id.alamat_lengkap);

        card_ongkir = findViewById(R.id.card_ongkir);
        txt_saldo_tidak_cukup = findViewById(R.id.saldo_tidak_cukup);

        radio_saldo = findViewById(R.id.radio_saldo);
        radio_transfer = findViewById(R.id.radio_transfer);
        linier_saldo = findViewById(R.id.linier_saldo);
        radio_cod = findViewById(R.id.radio_cod);
        switch_konfirmasi = findViewById(R.id.switch_konfirmasi);

        txt_alamat_kota = findViewById(R.id.alamat_kota);
        txt_kontak_detail = findViewById(R.id.kontak_detail);
        switch_dropship = findViewById(R.id.switch_dropship);
        edit_nama_pengirim = findViewById(R.id.nama_pengirim);
        edit_no_hp_dropship = findViewById(R.id.no_hp_dropship);


        btn_tambah_alamat = findViewById(R.id.tambah_alamat);

        radiogrup_delivery = findViewById(R.id.grup_delivery);
        btn_pilih_alamat_single = findViewById(R.id.pilih_alamat_single);
        linier_transfer = findViewById(R.id.linier_transfer);
        radio_delivery = findViewById(R.id.radio_delivery);
        btn_info_otomatis = findViewById(R.id.info_otomatis);
        linier_ekspedisi = findViewById(R.id.linier_ekspedisi);
        radio_ekspedisi = findViewById(R.id.radio_ekspedisi);

        txt_jumlah_saldo = findViewById(R.id.jumlah_saldo);

        radiogrup_pembayaran = findViewById(R.id.grup_pembayaran);
        txt_total_berat = findViewById(R.id.total_berat);
        spinner_rekening = findViewById(R.id.spinner_varian);
        linier_kode_unik = findViewById(R.id.linier_kode_unik);
        linier_dropship = findViewById(R.id.linier_dropship);
        switch_promo = findViewById(R.id.switch_promo);
        txt_voucher = findViewById(R.id.txt_voucher);
        txt_tipe_cod = findViewById(R.id.tipe_cod);

        rv_list_transaksi = findViewById(R.id.rv_list_transaksi);
        linier_delivery_card = findViewById(R.id.linier_delivery_card);
        txt_total_ongkir_delivery = findViewById(R.id.total_ongkir_delivery);
        btn_pilih_delivery = findViewById(R.id.button_pilih_delivery);
        txt_nama_delivery = findViewById(R.id.nama_delivery);
        linier_selsai_delivery = findViewById(R.id.linier_selsai_delivery);
        linier_margin = findViewById(R.id.margin_linier);
        edit_jumlah_keuntungan = findViewById(R.id.jumlah_keuntungan);
        txt_jumlah_keuntungan_info = findViewById(R.id.jumlah_keuntungan_info);
        txt_kode_trans = findViewById(R.id.txt_kode_trans);

        // Sent last so that every view is bound first.
        getData();
    }

    /**
     * Returns null before addData has built the carts.
     */
    public ArrayList<New_MultiKeranjangClass> getMultiKeranjangClass() {
        return multiKeranjangClass;
    }

    public String getToken_trans() {
        return token_trans;
    }

    /**
     * Sends request id 1. The saldo key is added only when GueUtils.getStatusSaldo is true;
     * otherwise it is left out rather than sent as false.
     */
    private void getData(){
        HashMap<String, String> param = new HashMap<>();
        param.put("url",getString(R.string.endpoint)+"transaksi/multi/DetailKonfirmasiMulti.php");
        param.put("id_user", GueUtils.id_user(this));
        if (GueUtils.getStatusSaldo(this)){
            param.put("saldo","true");
        }

        new HttpRequesterNew(this, param,1, this);
    }

    /**
     * Only id 1 is handled here; replies with any other id are ignored.
     */
    @Override
    public void onTaskCompleted(String response, int task_id) {
        switch (task_id){
            case 1:
                addData(response);
                break;
            default:
                break;
        }

    }

    @Override
    public void onTimeOut() {

    }
}
