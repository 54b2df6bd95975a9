/*
 * Shows the detail of one order, identified by the "nomor_pembayaran" intent extra, and lets the
 * user act on it. getData sends the lookup with request ID 1, and onTaskCompleted routes each
 * response by its ID. A lookup response goes to addData, which groups the product rows into carts,
 * fills the address, totals and dropship sections, then calls initializeStatusTransaksi to draw
 * either the COD or the shipping progress and showAutoBatal to start the payment deadline
 * countdown. Payment confirmation (ID 2), receipt confirmation (ID 3), manual cancellation (ID 5)
 * and automatic cancellation (ID 8) each end with resetViewState and getData, so the screen is
 * rebuilt from fresh server data. listKeranjang, otomatis, potongan, showmenu and counterClass are
 * shared between these steps.
 */
package co.ixvefen.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.ixvefen.AsyncTaskCompleteListener;
import co.ixvefen.FRAGMENT_UTAMA.DATA_TAMPILAN.onTickFlashHappend;
import co.ixvefen.GueUtils;
import co.ixvefen.HttpRequesterNew;
import co.ixvefen.KONFIRMASI.CounterClass;
import co.ixvefen.KONFIRMASI.KonfirmasiPembayaran;
import co.ixvefen.KONFIRMASI.Transaksi_Dibuat;
import co.ixvefen.R;

import com.kofigyan.stateprogressbar.StateProgressBar;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements AsyncTaskCompleteListener so each HttpRequesterNew built here reports back through
 * onTaskCompleted with the integer ID it was created with, or through onTimeOut.
 */
public class DetailTransaksi extends AppCompatActivity implements AsyncTaskCompleteListener {
    /**
     * False until the first lookup response reaches addData, which binds the views at that point;
     * later responses see true and clear the cart list instead of binding again.
     */
    boolean isViewSet = false;
    /**
     * Read by onCreateOptionsMenu to decide whether the cancel item is visible. Every place that
     * changes it also calls invalidateOptionsMenu so the menu is rebuilt with the new value.
     */
    boolean showmenu = false;
    TextView txt_trans_kirimalamat, txt_detail_rek, txt_total_pembayaran, txt_total_kodeunik, txt_total_membership, txt_voucher_trans;
    TextView txt_trans_ongkir;
    TextView txt_lokasi_kirim, txt_trans_totalbelanja, txt_status_bayar, txt_status_kirim, tanggal, no_hp;
    TextView nama_pemesan, txt_batalcounter;
    CounterClass counterClass;
    Button btn_konfirmasi;
    ProgressBar progressBar;
    LinearLayout linier_belum_bayar, linier_voucher;
    LinearLayout linier_autobatal, linier_total_kodeunik, linier_total_membership;
    CardView card_delivery_detail, cardview_kirimke;
    /**
     * Both are overwritten for every row addData reads, so they hold the last row's values.
     * getTotalBayar adds otomatis and subtracts potongan.
     */
    int otomatis = 0, potongan = 0;

    RecycleTransaksiKeranjang recycleTransaksiKeranjang;
    RecyclerView rv_list_keranjang;
    SwipeRefreshLayout swipe_container;
    Dialog dialogTerimaBarang;

    ArrayList<list_keranjang> listKeranjang;

    StateProgressBar state_transaksi;
    /**
     * Step labels for the progress bar when the order is not drawn as COD; setTransaksiEkspedisi
     * loads them.
     */
    final String[] tahapEkspedisi = {"Dikonfirmasi", "Lunas", "Diproses", "Dikirim", "Diterima", "Selesai"};
    /**
     * Step labels for the COD flow, in the order that setStatusTransaksiCOD indexes into.
     */
    final String[] tahapCOD = {"Dikonfirmasi", "Diproses", "Dikirim", "Lunas", "Selesai"};
    /**
     * Set to an empty string in onCreate when the extra is missing, so later code can call equals
     * on it; getData sends nothing while it is empty.
     */
    String nomor_pembayaran;

    /**
     * Each position is a rank: the index of the matched status picks the background in
     * list_warna_bayar. Server values must match these strings exactly, including case and spaces.
     */
    private final String[] list_bayar = {"pending", "Di Konfirmasi", "Lunas", "Di Batalkan"};
    /**
     * Index order gives shipping progress from 0 to 4, with 5 meaning cancelled. It runs parallel
     * to list_warna_kirim, which also has six entries.
     */
    private final String[] list_kirim = {"belum diproses", "diproses", "dikirim", "diterima", "selesai","Di Batalkan"};
    /**
     * Maps a zero-based step index to the progress bar's state numbers, so index 0 is ONE and
     * index 4 is FIVE.
     */
    private final StateProgressBar.StateNumber[] list_state = {StateProgressBar.StateNumber.ONE, StateProgressBar.StateNumber.TWO, StateProgressBar.StateNumber.THREE, StateProgressBar.StateNumber.FOUR, StateProgressBar.StateNumber.FIVE};
    /**
     * Backgrounds for the payment label, one per list_bayar entry at the same index.
     */
    private final int[] list_warna_bayar = {R.drawable.pending_text_background, R.drawable.proses_text_background, R.drawable.diterima_text_background,R.drawable.return_text_background};
    /**
     * Backgrounds for the shipping label, one per list_kirim entry at the same index.
     */
    private final int[] list_warna_kirim = {R.drawable.pending_text_background, R.drawable.proses_text_background, R.drawable.diterima_text_background, R.drawable.diterima_text_background, R.drawable.selesai_text_background,R.drawable.return_text_background,};


    /**
     * Binds every view that addData fills and attaches the cart adapter. It runs from addData on
     * the first response rather than from onCreate.
     */
    private void setView() {
        rv_list_keranjang = findViewById(R.id.rv_list_keranjang);
        txt_detail_rek = findViewById(R.id.txt_detail_rek);
        txt_total_pembayaran = findViewById(R.id.txt_total_pembayaran);
        txt_voucher_trans = findViewById(R.id.txt_voucher_trans);
        txt_total_membership = findViewById(R.id.txt_total_membership);
        txt_trans_ongkir = findViewById(R.id.txt_trans_ongkir);
        txt_trans_totalbelanja = findViewById(R.id.txt_trans_totalbelanja);
        txt_status_kirim = findViewById(R.id.txt_status_kirim);
        txt_status_bayar = findViewById(R.id.txt_status_bayar);
        state_transaksi = findViewById(R.id.state_transaksi);

        linier_autobatal = findViewById(R.id.linier_autobatal);
        txt_batalcounter = findViewById(R.id.txt_batalcounter);

        card_delivery_detail = findViewById(R.id.card_delivery_detail);

        txt_lokasi_kirim = findViewById(R.id.txt_lokasi_kirim);
        txt_trans_kirimalamat = findViewById(R.id.txt_trans_kirimalamat);
        nama_pemesan = findViewById(R.id.nama_pemesan);
        linier_total_kodeunik = findViewById(R.id.linier_total_kodeunik);
        txt_total_kodeunik = findViewById(R.id.txt_total_kodeunik);
        no_hp = findViewById(R.id.no_hp);
        cardview_kirimke = findViewById(R.id.cardview_kirimke);
        linier_voucher = findViewById(R.id.linier_voucher);
        linier_total_membership = findViewById(R.id.linier_total_membership);
        tanggal = findViewById(R.id.tanggal);
        linier_belum_bayar = findViewById(R.id.linier_belum_bayar);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recycleTransaksiKeranjang = new RecycleTransaksiKeranjang(this, this);
        rv_list_keranjang.setLayoutManager(layoutManager);
        // The adapter is built once here; addData fills listKeranjang and then calls
        // notifyDataSetChanged on this same adapter.
        rv_list_keranjang.setAdapter(recycleTransaksiKeranjang);

        swipe_container = findViewById(R.id.swipe_container);
        // Pull to refresh starts a new lookup with ID 1 and shows a progress dialog. addData stops
        // the swipe spinner when the response arrives.
        swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
                GueUtils.showSimpleProgressDialog(DetailTransaksi.this, "", "Mengambil data terbaru", false);
            }
        });
        // Marks the views as bound so the next response clears the cart list instead of calling
        // setView again.
        isViewSet = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_transaksi_new);
        // Placeholder title; addData replaces it with "#" plus the payment number once data has
        // loaded.
        getSupportActionBar().setTitle("Silahkan tunggu...");
        getSupportActionBar().setElevation(0f);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressBar = findViewById(R.id.progress_transdetail);
        listKeranjang = new ArrayList<>();
        // A missing extra becomes an empty string. getData then sends no request, so the screen
        // keeps the placeholder title and the progress bar.
        nomor_pembayaran = getIntent().getStringExtra("nomor_pembayaran") != null ? getIntent().getStringExtra("nomor_pembayaran") : "";
        // Views other than the progress bar are not bound yet at this point; addData binds them
        // when this response arrives.
        getData();
    }

    /**
     * Posts the payment number to the transaction detail endpoint with request ID 1. The target
     * URL travels in the same map under the key "url". It does nothing when the payment number is
     * empty.
     */
    protected void getData() {
        if (!nomor_pembayaran.equals("")) {
            HashMap<String, String> dataMap = new HashMap<>();
            dataMap.put("url", getString(R.string.endpoint) + "riwayat_transaksi/get_detail_transaksi.php");
            dataMap.put("nomor_pembayaran", nomor_pembayaran);

            new HttpRequesterNew(this, dataMap, 1, this);
        }
    }

    /**
     * Puts the screen back into a loading state before a reload. The unpaid panel and the
     * countdown row are hidden here, and addData shows them again only if the new data still calls
     * for them.
     */
    public void resetViewState() {
        progressBar.setVisibility(View.VISIBLE);
        linier_belum_bayar.setVisibility(View.GONE);
        linier_autobatal.setVisibility(View.GONE);
    }

    /**
     * Dispatches on the request ID given to HttpRequesterNew. IDs 2, 3 and 5 report success or
     * failure and then reload; ID 8 reloads only when the server returns "ok"; any other ID is
     * ignored.
     */
    @Override
    public void onTaskCompleted(String response, int requestID) {
        // The lookup response is dropped while the activity is finishing, so views are not filled
        // on a screen that is closing.
        if (requestID == 1 && !isFinishing()) {
            addData(response);
        } else if (requestID == 2) {
            if (GueUtils.cekStatusRespon(response)) {
                new AlertDialog.Builder(DetailTransaksi.this)
                        .setTitle("Konfirmasi Pembayaran")
                        .setMessage("Terimakasih, kami akan memeriksa pembayaran anda")
                        .setPositiveButton("Tutup", null)
                        .setIcon(R.drawable.ic_check_circle_48px).show();
            } else {
                Toasty.error(this, "Konfirmasi pembayaran gagal dilakukan", Toast.LENGTH_LONG).show();
            }
            resetViewState();
            getData();
        } else if (requestID == 3) {
            if (GueUtils.cekStatusRespon(response)) {
                Toasty.success(this, "Konfirmasi terima barang berhasil dilakukan ", Toast.LENGTH_LONG).show();
            } else {
                Toasty.error(this, "Konfirmasi terima barang gagal dilakukan", Toast.LENGTH_LONG).show();
            }
            // dialogTerimaBarang was created in setKonfirmasiBarang before this request could be sent.
            dialogTerimaBarang.dismiss();
            resetViewState();
            getData();
        } else if (requestID == 5) {
            if (GueUtils.cekStatusRespon(response)) {
                Toasty.success(this, "Pesanan berhasil dibatalkan", Toast.LENGTH_LONG).show();
                showmenu = false;
                invalidateOptionsMenu();
            } else {
                Toasty.error(this, "Pesanan gagal dibatalkan", Toast.LENGTH_LONG).show();
            }
            resetViewState();
            getData();
        } else {
            try {
                // Response to the automatic cancellation started by showAutoBatal. This one checks
                // the "status_transaksi" field directly instead of using cekStatusRespon. Any
                // other value, or a parse error, is ignored without a message.
                if (requestID == 8) {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optString("status_transaksi").equals("ok")) {
                        showmenu = false;
                        invalidateOptionsMenu();

                        Toasty.success(this, "Pesanan otomatis dibatalkan kerena telah melewati batas waktu", Toast.LENGTH_LONG).show();
                        resetViewState();
                        getData();
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Rebuilds the screen from one lookup response. It needs status_trans "ok" and a non-empty
     * data_transaksi array; otherwise the activity closes with an error toast. Each element of
     * data_transaksi is one product row that also carries its cart's sender and shipping fields.
     */
    private void addData(String s) {
        try {
            // Stops the pull-to-refresh spinner, whether this response came from a swipe or not.
            if (swipe_container != null && swipe_container.isRefreshing()) {
                swipe_container.setRefreshing(false);
            }
            // First response binds the views; a reload empties the shared list so the carts are
            // not added twice.
            if (!isViewSet) {
                setView();
            } else {
                getListKeranjang().clear();
            }
            JSONObject mainJSon = new JSONObject(s);
            if (mainJSon.optString("status_trans").equals("ok") && mainJSon.has("data_transaksi")) {
                if (mainJSon.getJSONArray("data_transaksi").length() > 0) {
                    // Zero means no cart has been started. Rows with id_origin 7, 7, 9, 7 give
                    // three carts: 7 with two products, 9 with one, and 7 again with one. A
                    // missing or non-numeric id_origin reads as 0, so such a row starts a new cart
                    // and so does the row after it.
                    int id_origin_keranjang = 0;
                    // These arrays are read only when their status flag is "ok". If the flag is
                    // "ok" but the array key is missing, getJSONArray throws and the outer catch
                    // ends the rebuild.
                    JSONArray jsonArrayCashback = mainJSon.optString("status_cashback").equals("ok") ? mainJSon.getJSONArray("data_cashback") : null;
                    JSONArray jsonArrayMembership = mainJSon.optString("status_membership").equals("ok") ? mainJSon.getJSONArray("data_membership") : null;
                    JSONArray jsonArrayData = mainJSon.getJSONArray("data_transaksi");
                    // Produk berurutan dengan id_origin yang sama dikelompokkan ke satu keranjang
                    for (int a = 0; a < jsonArrayData.length(); a++) {
                        JSONObject jsonObject = jsonArrayData.getJSONObject(a);
                        // Taken from every row in turn, so the last row decides the value used in
                        // the totals.
                        otomatis = jsonObject.optInt("otomatis", 0);
                        potongan = jsonObject.optInt("potongan", 0);
                        // optString gives "" and optInt gives 0 for missing keys, so a sparse row
                        // still builds a product.
                        list_produk produk = new list_produk(jsonObject.optString("id_transaksi"), jsonObject.optString("id_barang"),
                                jsonObject.optString("id_origin"), jsonObject.optString("nomor_keranjang"),
                                jsonObject.optString("jumlah_barang"), jsonObject.optInt("total_harga"),
                                jsonObject.optString("status_bayar"), jsonObject.optString("status_pengiriman"),
                                jsonObject.optString("catatan"),
                                jsonObject.optString("nomor_resi"), jsonObject.optString("catatan_tambahan"),
                                jsonObject.optString("nama_barang"), jsonObject.optString("url_gambar_barang")
                                );
                        if (jsonArrayCashback != null && jsonArrayCashback.length() > 0) {
                            // checkCashback returns null when no cashback entry has this product's
                            // id_transaksi, and that null is passed on to the product.
                            produk.setCashback(checkCashback(jsonArrayCashback, produk.getId_transaksi()));
                        }
                        if (jsonArrayMembership != null && jsonArrayMembership.length() > 0) {
                            // The whole membership array is attached to each product.
                            // getJsonMembershipGlobal reads it only from the first product of the
                            // first cart.
                            produk.setJson_membership(jsonArrayMembership);
                        }
                        if (id_origin_keranjang == 0) {
                            id_origin_keranjang = jsonObject.optInt("id_origin");
                            // Cart fields such as sender, region, shipping cost and delivery data
                            // come from the first row of each group; later rows in the same group
                            // only add products.
                            list_keranjang keranjang = new list_keranjang(jsonObject.optString("id_origin"), jsonObject.optString("nomor_keranjang"),
                                    jsonObject.optString("nama_pengirim"), jsonObject.optString("provinsi"), jsonObject.optString("kota"),
                                    jsonObject.optString("kecamatan"), jsonObject.optString("kode_pos"),
                                    jsonObject.optString("no_hp"), jsonObject.optInt("ongkos_kirim"), jsonObject.optString("ekspedisi"), jsonObject.optString("delivery_data"));
                            keranjang.getProdukArrayList().add(produk);
                            listKeranjang.add(keranjang);
                        } else if (id_origin_keranjang == jsonObject.optInt("id_origin")) {
                            listKeranjang.get(listKeranjang.size() - 1).getProdukArrayList().add(produk);
                        } else if (id_origin_keranjang != jsonObject.optInt("id_origin")) {
                            id_origin_keranjang = jsonObject.optInt("id_origin");
                            list_keranjang keranjang = new list_keranjang(jsonObject.optString("id_origin"), jsonObject.optString("nomor_keranjang"),
                                    jsonObject.optString("nama_pengirim"), jsonObject.optString("provinsi"), jsonObject.optString("kota"),
                                    jsonObject.optString("kecamatan"), jsonObject.optString("kode_pos"),
                                    jsonObject.optString("no_hp"), jsonObject.optInt("ongkos_kirim"), jsonObject.optString("ekspedisi"), jsonObject.optString("delivery_data"));
                            keranjang.getProdukArrayList().add(produk);
                            listKeranjang.add(keranjang);
                        }
                    }
                    // Refreshes the list only after every cart has been rebuilt, so the adapter is
                    // not refreshed while the list is half filled.
                    recycleTransaksiKeranjang.notifyDataSetChanged();

                    // The address card, the totals, the voucher and the dropship block are filled
                    // only when status_alamat is "ok"; without it those views keep their earlier
                    // content.
                    if (mainJSon.optString("status_alamat").equals("ok")) {
                        JSONObject object_alamat = mainJSon.getJSONObject("data_alamat");
                        // Uses the normal address card when the first cart has no delivery data or
                        // its ekspedisi lacks "DELIVERY". org.json gives the text "null" for a
                        // JSON null value, so that string is tested alongside "".
                        if (listKeranjang.get(0).getDelivery_data().equals("null") || listKeranjang.get(0).getDelivery_data().equals("") || !listKeranjang.get(0).getEkspedisi().contains("DELIVERY")) {
                            cardview_kirimke.setVisibility(View.VISIBLE);
                            txt_lokasi_kirim.setText("Kecamatan " + object_alamat.optString("kecamatan") + ", " + object_alamat.optString("kota") + ", Provinsi "
                                    + object_alamat.optString("provinsi") + " (Kode Pos " + object_alamat.optString("kode_pos") + ")");
                            txt_trans_kirimalamat.setText(object_alamat.optString("alamat_lengkap"));
                            nama_pemesan.setText(object_alamat.optString("nama_penerima"));
                            no_hp.setText(object_alamat.optString("nomor_telepon"));

                            // Each reload sets a new listener on this button, replacing the one
                            // from the previous load.
                            ImageButton btn_copyalamat = findViewById(R.id.btn_copyalamat);
                            btn_copyalamat.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Reads the texts from the views at click time, so the copy
                                    // matches what is on screen.
                                    String copypaste = txt_lokasi_kirim.getText().toString() + "\n" +
                                            "Alamat : " + txt_trans_kirimalamat.getText().toString() + "\n\n" +
                                            "Nama pemesan : " + nama_pemesan.getText().toString() + "\n" +
                                            "No.HP : " + no_hp.getText().toString();

                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("alamat", copypaste);
                                    clipboard.setPrimaryClip(clip);
                                    Toasty.success(DetailTransaksi.this, "Alamat telah dicopy", Toast.LENGTH_LONG, true).show();
                                }
                            });
                        } else {
                            // delivery_data is itself a JSON string. If it cannot be parsed, the
                            // outer catch hides the progress bar and the totals stay unfilled.
                            JSONObject deliverydata = new JSONObject(listKeranjang.get(0).getDelivery_data());
                            TextView detail_lokasi_delivery = findViewById(R.id.detail_lokasi_delivery);
                            TextView nomor_hp_delivery = findViewById(R.id.nomor_hp_delivery);
                            TextView nama_pemesan_delivery = findViewById(R.id.nama_pemesan_delivery);
                            Button btn_maps = findViewById(R.id.btn_maps);
                            detail_lokasi_delivery.setText(deliverydata.optString("nama_jalan"));

                            ImageButton btn_copyalamat2 = findViewById(R.id.btn_copyalamat2);
                            btn_copyalamat2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                    // Copies only the street field of the delivery data, not the
                                    // recipient or phone.
                                    ClipData clip = ClipData.newPlainText("alamat", deliverydata.optString("nama_jalan"));
                                    clipboard.setPrimaryClip(clip);
                                    Toasty.success(DetailTransaksi.this, "Alamat delivery telah dicopy", Toast.LENGTH_LONG, true).show();
                                }
                            });

                            nomor_hp_delivery.setText("Nomor telepon : " + deliverydata.optString("no_delivery"));

                            // The recipient name is optional in delivery data; without it the row
                            // says "Tidak ada".
                            if (deliverydata.has("penerima")) {
                                nama_pemesan_delivery.setText("Nama Penerima : " +
                                        deliverydata.optString("penerima"));
                            } else {
                                nama_pemesan_delivery.setText("Nama Penerima : Tidak ada");
                            }

                            btn_maps.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Builds a maps directions URL from the client coordinates to
                                    // the member coordinates. The values are joined as raw text
                                    // without URL encoding.
                                    Intent intent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://www.google.com/maps/dir/?api=1&origin="
                                                    + deliverydata.optString("lat_client") + ","
                                                    + deliverydata.optString("lng_client") + "&destination="
                                                    + deliverydata.optString("lat_member") + ","
                                                    + deliverydata.optString("lng_member")));
                                    startActivity(intent);
                                }
                            });

                            // Delivery orders show the delivery card in place of the address card.
                            card_delivery_detail.setVisibility(View.VISIBLE);
                            cardview_kirimke.setVisibility(View.GONE);
                        }

                        // Each amount is passed to GueUtils.getAngkaHarga as a decimal string for
                        // formatting.
                        txt_trans_totalbelanja.setText(GueUtils.getAngkaHarga(String.valueOf(getTotalProduk())));
                        txt_total_pembayaran.setText(GueUtils.getAngkaHarga(String.valueOf(getTotalBayar())));
                        txt_trans_ongkir.setText(GueUtils.getAngkaHarga(String.valueOf(getTotalOngkir())));
                        // Builds the membership text and, as a side effect, shows its row when the
                        // text is not empty.
                        txt_total_membership.setText(getTotalMembershipString());
                        // The unique-code row shows otomatis plus the signed kode_unik membership
                        // value. For example, otomatis 123 with a "tambah" kode_unik of 0 shows
                        // 123. The row appears when either value is positive.
                        if (otomatis > 0 || getIntMembershipGlobal("kode_unik") > 0) {
                            linier_total_kodeunik.setVisibility(View.VISIBLE);
                            txt_total_kodeunik.setText(GueUtils.getAngkaHarga(String.valueOf(otomatis + getIntMembershipGlobal("kode_unik"))));
                        }
                        // The voucher discount is shown as a negative amount and only when
                        // potongan is positive.
                        if (potongan > 0) {
                            linier_voucher.setVisibility(View.VISIBLE);
                            txt_voucher_trans.setText(GueUtils.getAngkaHargaMinus(String.valueOf(potongan)));
                        }
                        // Dropship data is read only from the first row. An empty or "null" value
                        // leaves the dropship block hidden.
                        if (jsonArrayData.getJSONObject(0).optString("data_dropship").equals("") || jsonArrayData.getJSONObject(0).optString("data_dropship").equals("null")) {
                        } else {
                            JSONObject jsonDropshipData = new JSONObject(jsonArrayData.getJSONObject(0).optString("data_dropship"));
                            LinearLayout linear_dropship = findViewById(R.id.linier_dropship);
                            linear_dropship.setVisibility(View.VISIBLE);
                            TextView txt_nama_dropship = findViewById(R.id.txt_nama_dropship);
                            TextView txt_hp_dropship = findViewById(R.id.txt_hp_dropship);
                            txt_nama_dropship.setText(jsonDropshipData.optString("nama_pengirim"));
                            txt_hp_dropship.setText(jsonDropshipData.optString("nomor_pengirim"));
                            // The reseller profit row appears when the signed reseller_cod and
                            // reseller_biasa values add up to more than zero; it shows that sum.
                            if (getIntMembershipGlobal("reseller_cod") + getIntMembershipGlobal("reseller_biasa") > 0) {
                                LinearLayout linier_keuntunganship = findViewById(R.id.Linier_keuntunganship);
                                linier_keuntunganship.setVisibility(View.VISIBLE);
                                TextView txt_keuntunganship = findViewById(R.id.txt_keuntunganship);
                                txt_keuntunganship.setVisibility(View.VISIBLE);
                                txt_keuntunganship.setText(GueUtils.getAngkaHarga(String.valueOf(getIntMembershipGlobal("reseller_cod") + getIntMembershipGlobal("reseller_biasa"))));
                            }
                        }
                    }
                    // The action bar can be null, so it is checked before the title is replaced.
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setTitle("#" + nomor_pembayaran);
                    }
                    // Runs after the whole list is built because both status flows read the carts
                    // and their products.
                    initializeStatusTransaksi();
                    // Any exception from these lines is swallowed here so that the progress bar
                    // below is still hidden.
                    try {
                        // Missing dates fall back to the text "null", which makes showAutoBatal
                        // return without starting a countdown.
                        showAutoBatal(jsonArrayData.getJSONObject(0).optString("tgl_trans", "null"),
                                jsonArrayData.getJSONObject(0).optString("tgl_skrng", "null"),
                                jsonArrayData.getJSONObject(0).optString("status_bayar", "null"));
                        tanggal.setText("Di update pada " + jsonArrayData.getJSONObject(0).optString("tanggal", "Belum ada data"));
                        // Overwrites txt_detail_rek with the receiving bank; setBelumBayarBTN
                        // later passes this text on to the confirmation screen.
                        txt_detail_rek.setText(jsonArrayData.getJSONObject(0).optString("bank_penerima", "Belum ada data"));
                    } catch (Exception ignored) {
                    }

                    progressBar.setVisibility(View.GONE);
                } else {
                    // An empty data array closes the screen, and the toast is shown as it closes.
                    finish();
                    Toasty.error(this, "Data transaksi tidak ditemukan", Toast.LENGTH_LONG).show();
                }
            } else {
                finish();
                Toasty.error(this, "Data transaksi tidak ditemukan", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // On any parse error only the progress bar is hidden; views already filled keep their
            // values.
            progressBar.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Builds one line for each nonzero membership adjustment: product and shipping totals from the
     * carts, plus the biaya_tambahan and reseller_cod entries when positive. The first two carry a
     * sign prefix by direction. The reseller_cod line is last and has no trailing newline.
     */
    private String getTotalMembershipString() {
        StringBuilder string = new StringBuilder();
        if (getTotalProdukShip() > 0) {
            string.append("Produk : +").append(GueUtils.getAngkaHarga(String.valueOf(getTotalProdukShip()))).append("\n");
        } else if (getTotalProdukShip() < 0) {
            string.append("Produk : -").append(GueUtils.getAngkaHarga(String.valueOf(getTotalProdukShip()))).append("\n");
        }
        if (getTotalOngkirMembership() > 0) {
            string.append("Ongkir : +").append(GueUtils.getAngkaHarga(String.valueOf(getTotalOngkirMembership()))).append("\n");
        } else if (getTotalOngkirMembership() < 0) {
            string.append("Ongkir : -").append(GueUtils.getAngkaHarga(String.valueOf(getTotalOngkirMembership()))).append("\n");
        }
        if (getIntMembershipGlobal("biaya_tambahan") > 0) {
            string.append("Biaya tambahan : +").append(GueUtils.getAngkaHarga(String.valueOf(getIntMembershipGlobal("biaya_tambahan")))).append("\n");
        }
        if (getIntMembershipGlobal("reseller_cod") > 0) {
            string.append("Margin Keuntungan COD : +").append(GueUtils.getAngkaHarga(String.valueOf(getIntMembershipGlobal("reseller_cod"))));
        }
        // The membership row is revealed here when any line was added; this method never hides it.
        if (!string.toString().equals("")) {
            linier_total_membership.setVisibility(View.VISIBLE);
        }
        return string.toString();
    }

    /**
     * Chooses the COD display only when there is exactly one cart and its ekspedisi contains "COD
     * MANUAL" or equals "COD JNT" or "DELIVERY COD". An order with several carts uses the shipping
     * flow.
     */
    private void initializeStatusTransaksi() {
        //Jika transaki tersebut menggunakan ekspedisi COD
        if (getListKeranjang().size() == 1 && (getListKeranjang().get(0).getEkspedisi().contains("COD MANUAL") ||
                getListKeranjang().get(0).getEkspedisi().equals("COD MANUAL") || getListKeranjang().get(0).getEkspedisi().equals("COD JNT")
                || getListKeranjang().get(0).getEkspedisi().equals("DELIVERY COD"))) {
            setStatusTransaksiCOD();
            txt_detail_rek.setText(getListKeranjang().get(0).getEkspedisi());
        } //Jika tidak bisa jadi transaksi tersebut tdk ada yg mengunakan cod
        else {
            setTransaksiEkspedisi();
        }
    }

    /**
     * Finds the least advanced payment status and the least advanced shipping status across all
     * products. For example, products marked "Lunas" (2) and "Di Konfirmasi" (1) give payment
     * index 1. Statuses not in the lists are skipped, and the result indexes the labels and the
     * background arrays.
     */
    private void setTransaksiEkspedisi() {
        state_transaksi.setStateDescriptionData(tahapEkspedisi);

        Integer status_kirim = null;
        Integer status_bayar = null;

        for (list_keranjang list_keranjang : getListKeranjang()) {
            for (list_produk produk : list_keranjang.getProdukArrayList()) {
                //Cari status bayar
                for (int i = 0; i < list_bayar.length; i++) {
                    if (list_bayar[i].equals(produk.getStatus_bayar())) {
                        if (status_bayar == null) {
                            status_bayar = i;
                        } else if (i < status_bayar) {
                            status_bayar = i;
                        }
                    }
                }
            }
        }

        for (list_keranjang list_keranjang : getListKeranjang()) {
            for (list_produk produk : list_keranjang.getProdukArrayList()) {
                //Cari status kirim
                for (int i = 0; i < list_kirim.length; i++) {
                    if (list_kirim[i].equals(produk.getStatus_pengiriman())) {
                        if (status_kirim == null) {
                            status_kirim = i;
                        } else if (i < status_kirim) {
                            status_kirim = i;
                        }
                    }
                }
            }
        }


        // When no product status matched a known value, index 0 is used, so the order shows as
        // pending and not yet processed.
        if (status_kirim == null) {
            status_kirim = 0;
        }
        if (status_bayar == null) {
            status_bayar = 0;
        }
        // The progress bar is shown only when shipping is not cancelled (index 4 or less) and
        // payment is neither pending (0) nor cancelled (3).
        if (status_kirim <= 4 && status_bayar != 0 && status_bayar != 3) {
            state_transaksi.setVisibility(View.VISIBLE);
            // The payment and shipping indices map onto the tahapEkspedisi labels. Payment 1 gives
            // state ONE ("Dikonfirmasi"). Payment 2 with shipping 0 gives TWO ("Lunas"). Shipping
            // 1 to 3 gives index status_kirim + 1, so "dikirim" (2) shows FOUR ("Dikirim").
            // Shipping 4 sets no number here and relies on setAllStatesCompleted below.
            if (status_bayar == 1) {
                state_transaksi.setCurrentStateNumber(list_state[0]);
            } else if (status_bayar == 2 && status_kirim < 1) {
                state_transaksi.setCurrentStateNumber(list_state[1]);
            } else if (status_kirim > 0 && status_kirim < 4) {
                state_transaksi.setCurrentStateNumber(list_state[status_kirim + 1]);
            }
            // Turns green once shipping reaches "dikirim" (index 2) or later; before that the bar
            // is blue.
            if (status_kirim > 1) {
                state_transaksi.setForegroundColor(getResources().getColor(R.color.green_trans));
                state_transaksi.setCurrentStateDescriptionColor(getResources().getColor(R.color.green_trans));
            } else {
                state_transaksi.setForegroundColor(getResources().getColor(R.color.blue_trans));
                state_transaksi.setCurrentStateDescriptionColor(getResources().getColor(R.color.blue_trans));
            }
            // A paid order marked "selesai" shows every step as done.
            if (status_bayar == 2 && status_kirim == 4) {
                state_transaksi.setAllStatesCompleted(true);
            }
            // The receipt confirmation button is offered only when payment is "Lunas" and shipping
            // is "dikirim".
            if (status_bayar == 2 && status_kirim == 2) {
                setKonfirmasiBarang();
            }

        } else {
            state_transaksi.setVisibility(View.GONE);
            // Only pending payment together with "belum diproses" shipping shows the unpaid panel
            // and the cancel menu item. Any other hidden case, such as a cancelled payment, hides
            // the panel.
            if (!(status_bayar == 0 && status_kirim == 0)) {
                linier_belum_bayar.setVisibility(View.GONE);
            } else {
                showmenu = true;
                invalidateOptionsMenu();
                linier_belum_bayar.setVisibility(View.VISIBLE);
                // Wires the pay and confirm buttons of the unpaid panel that was just shown.
                setBelumBayarBTN();
            }
        }
        // The labels use the list strings in upper case, so "Di Konfirmasi" shows as "DI
        // KONFIRMASI".
        txt_status_bayar.setText(list_bayar[status_bayar].toUpperCase());
        txt_status_kirim.setText(list_kirim[status_kirim].toUpperCase());
        setStatusBackground(list_warna_bayar[status_bayar], list_warna_kirim[status_kirim]);

    }

    /**
     * The dialog is stored in dialogTerimaBarang because the request 3 response dismisses it. The
     * button is hidden on submit so the confirmation is not sent twice.
     */
    private void setKonfirmasiBarang() {
        btn_konfirmasi = findViewById(R.id.btn_konfirmasi);
        btn_konfirmasi.setVisibility(View.VISIBLE);
        btn_konfirmasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new dialog is built on each click, and the field is pointed at it so the
                // request 3 handler dismisses the one now open.
                dialogTerimaBarang = new Dialog(DetailTransaksi.this);
                dialogTerimaBarang.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                View modal = getLayoutInflater().inflate(R.layout.dialog_konfirmasi_terima_barang, null);
                dialogTerimaBarang.setContentView(modal);
                dialogTerimaBarang.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                Button konfirmasi_btn = modal.findViewById(R.id.konfirmasi_btn);
                TextView nama_barang_add3 = modal.findViewById(R.id.nama_barang_add3);
                Button tutup_btn = modal.findViewById(R.id.tutup_btn);
                // Names only the first product of the first cart, followed by " dan barang
                // lainnya" whatever the number of products.
                nama_barang_add3.setText(getListKeranjang().get(0).getProdukArrayList().get(0).getNama_barang() + " dan barang lainnya");
                konfirmasi_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HashMap<String, String> map_update = new HashMap<>();
                        map_update.put("url", getString(R.string.endpoint) + "riwayat_transaksi/aksi_transaksi.php");
                        map_update.put("nomor_pembayaran", nomor_pembayaran);
                        // Action "1" on the transaction action endpoint is sent with request ID 3;
                        // the response handler for ID 3 closes this dialog and reloads.
                        map_update.put("aksi", "1");
                        new HttpRequesterNew(DetailTransaksi.this, map_update, 3, DetailTransaksi.this);
                        GueUtils.showSimpleProgressDialog(DetailTransaksi.this);
                        btn_konfirmasi.setVisibility(View.GONE);
                    }
                });
                tutup_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closes the dialog without sending anything, so the confirm button stays
                        // available.
                        dialogTerimaBarang.dismiss();

                    }
                });
                dialogTerimaBarang.show();
            }
        });
    }

    /**
     * Wires the two buttons of the unpaid panel. It runs on each reload that shows the panel, and
     * each run replaces the previous listeners.
     */
    private void setBelumBayarBTN() {
        Button btn_bayar = findViewById(R.id.detail_bayar);
        Button btn_konfir = findViewById(R.id.detail_konfirmasi);
        // When there is a nonzero otomatis code the confirm button reads "Konfirmasi Otomatis" and
        // confirms inside the app; otherwise it opens the manual confirmation screen.
        if (otomatis > 0) {
            btn_konfir.setText("Konfirmasi Otomatis");
        }

        btn_bayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the payment instructions screen for this payment number; the "dari" extra
                // is set to "detail".
                Intent intent = new Intent(DetailTransaksi.this, Transaksi_Dibuat.class);
                intent.putExtra("nomor_pembayaran", nomor_pembayaran);
                intent.putExtra("dari", "detail");
                startActivity(intent);
            }
        });

        btn_konfir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With otomatis set, the dialog sends action "0" with request ID 2, and
                // onTaskCompleted shows the result and reloads.
                if (otomatis > 0) {
                    Dialog dialogOtomatis = new Dialog(DetailTransaksi.this);
                    dialogOtomatis.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    View modal = getLayoutInflater().inflate(R.layout.dialog_otomatis, null);
                    dialogOtomatis.setContentView(modal);
                    dialogOtomatis.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    Button klik = modal.findViewById(R.id.konfir_klik);
                    klik.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            HashMap<String, String> map_update = new HashMap<>();
                            map_update.put("url", getString(R.string.endpoint) + "riwayat_transaksi/aksi_transaksi.php");
                            map_update.put("nomor_pembayaran", nomor_pembayaran);
                            map_update.put("aksi", "0");
                            new HttpRequesterNew(DetailTransaksi.this, map_update, 2, DetailTransaksi.this);
                            GueUtils.showSimpleProgressDialog(DetailTransaksi.this);
                            dialogOtomatis.dismiss();
                        }
                    });
                    dialogOtomatis.show();
                } else {
                    // Without otomatis, the manual confirmation screen receives the payment number
                    // and the bank text currently shown in txt_detail_rek.
                    Intent intent = new Intent(DetailTransaksi.this, KonfirmasiPembayaran.class);
                    intent.putExtra("nomor_pembayaran", nomor_pembayaran);
                    intent.putExtra("nama_bank", txt_detail_rek.getText().toString());
                    startActivity(intent);
                }
            }
        });
    }


    /**
     * Draws COD progress from the first product of the only cart. Its raw status strings are shown
     * as they are and mapped to indices in list_bayar and list_kirim.
     */
    private void setStatusTransaksiCOD() {
        state_transaksi.setStateDescriptionData(tahapCOD);
        String status_kirimRest = getListKeranjang().get(0).getProdukArrayList().get(0).getStatus_pengiriman();
        String status_bayarRest = getListKeranjang().get(0).getProdukArrayList().get(0).getStatus_bayar();

        // The labels show the server's own strings in upper case, not the list entries, so an
        // unknown status still appears as text.
        txt_status_bayar.setText(status_bayarRest.toUpperCase());
        txt_status_kirim.setText(status_kirimRest.toUpperCase());
        int status_bayar = 0;
        int status_kirim = 0;
        // A status that matches no entry stays at index 0, which picks the pending background.
        for (int x = 0; x < list_bayar.length; x++) {
            if (list_bayar[x].equals(status_bayarRest)) {
                status_bayar = x;
            }
        }

        for (int x = 0; x < list_kirim.length; x++) {
            if (list_kirim[x].equals(status_kirimRest)) {
                status_kirim = x;
            }
        }
        // Hidden when shipping is cancelled (index 5) or payment is cancelled (index 3).
        if (status_kirim <= 4 && status_bayar != 3) {
            state_transaksi.setVisibility(View.VISIBLE);
            //Jika sudah bayar tapi barang belum diterima
            if (status_bayar == 2 && status_kirim != 4) {
                state_transaksi.setCurrentStateNumber(list_state[3]);
            } else {
                // Otherwise the shipping index picks the step directly: "dikirim" (2) shows THREE,
                // "Dikirim". Payment 1 with shipping 0 also shows the cancel menu item.
                state_transaksi.setCurrentStateNumber(list_state[status_kirim]);
                if (status_bayar == 1 && status_kirim == 0) {
                    showmenu = true;
                    invalidateOptionsMenu();
                }
            }

            if (status_kirim > 1) {
                state_transaksi.setForegroundColor(getResources().getColor(R.color.green_trans));
                state_transaksi.setCurrentStateDescriptionColor(getResources().getColor(R.color.green_trans));
            } else {
                state_transaksi.setForegroundColor(getResources().getColor(R.color.blue_trans));
                state_transaksi.setCurrentStateDescriptionColor(getResources().getColor(R.color.blue_trans));
            }
        } else {
            state_transaksi.setVisibility(View.GONE);
            // Rebuilds the menu with showmenu left as it was.
            invalidateOptionsMenu();
        }

        // Paid and "selesai" marks every COD step done, and this check runs even when the bar is
        // hidden.
        if (status_bayar == 2 && status_kirim == 4) {
            state_transaksi.setAllStatesCompleted(true);
        }
        // Background indices fall back to 0 for unmatched statuses, as the text labels above do.
        setStatusBackground(list_warna_bayar[status_bayar], list_warna_kirim[status_kirim]);
    }

    private void setStatusBackground(int bayar, int kirim) {
        txt_status_bayar.setBackgroundResource(bayar);
        txt_status_kirim.setBackgroundResource(kirim);
    }

    /**
     * Sums the shipping cost of each cart; with carts of 15000 and 20000 the total is 35000.
     */
    private Integer getTotalOngkir() {
        int totalong = 0;
        for (list_keranjang list : getListKeranjang()) {
            totalong = totalong + list.getOngkos_kirim();
        }
        return totalong;
    }

    /**
     * Sums total_harga of every product in every cart.
     */
    private Integer getTotalProduk() {
        int totalproduk = 0;
        for (list_keranjang list : getListKeranjang()) {
            for (list_produk produk : list.getProdukArrayList()) {
                totalproduk = totalproduk + produk.getTotal_harga();
            }
        }
        return totalproduk;
    }

    /**
     * Sums each cart's membership product adjustment as computed by list_keranjang; the result can
     * be negative.
     */
    private Integer getTotalProdukShip() {
        int total_produkship = 0;
        for (list_keranjang list : getListKeranjang()) {
            total_produkship = total_produkship + list.getTotalProdukMembership();
        }
        return total_produkship;
    }

    /**
     * Sums each cart's membership shipping adjustment; like the product sum, it can be negative.
     */
    private Integer getTotalOngkirMembership() {
        int total_ongkirship = 0;
        for (list_keranjang list : getListKeranjang()) {
            total_ongkirship = total_ongkirship + list.getIntOngkirMembership();
        }
        return total_ongkirship;
    }

    /**
     * Membership terms are already signed by getIntMembershipGlobal. With products 100000,
     * shipping 20000, otomatis 123, potongan 10000, a membership product adjustment of -5000 and
     * the other terms 0, the total is 105123.
     */
    private Integer getTotalBayar() {
        return (getTotalProduk() + getTotalOngkir() + otomatis - potongan) + getTotalProdukShip() + getTotalOngkirMembership() + getIntMembershipGlobal("reseller_cod") + getIntMembershipGlobal("kode_unik") + getIntMembershipGlobal("biaya_tambahan");
    }

    /**
     * Returns the first cashback entry whose id_transaksi equals the product's, or null when none
     * matches or reading the array fails.
     */
    private JSONObject checkCashback(JSONArray jsonArrayCashback, String id_transaksi) {
        try {
            for (int x = 0; x < jsonArrayCashback.length(); x++) {
                JSONObject jsonObjectCashback = jsonArrayCashback.getJSONObject(x);
                if (id_transaksi.equals(jsonObjectCashback.optString("id_transaksi"))) {
                    return jsonObjectCashback;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks in the membership array of the first product of the first cart for the first entry
     * whose tipe_helper equals the key. A match comes back as a new object holding only nama,
     * jumlah and tipe_hitung. An empty cart list, a missing array or no match gives null.
     */
    private JSONObject getJsonMembershipGlobal(String idMembership) {
        try {
            if (listKeranjang.get(0).getProdukArrayList().get(0).getJson_membership() != null) {
                JSONArray jsonArrayMembership = listKeranjang.get(0).getProdukArrayList().get(0).getJson_membership();
                JSONObject jsonObjectMembership= new JSONObject();
                for (int x = 0; x < jsonArrayMembership.length(); x++) {
                    JSONObject object = jsonArrayMembership.getJSONObject(x);
                    if (object.optString("tipe_helper").equals(idMembership)) {
                        jsonObjectMembership.put("nama",object.optString("nama_membership"));
                        jsonObjectMembership.put("jumlah",object.optInt("jumlah"));
                        jsonObjectMembership.put("tipe_hitung",object.optString("tipe_hitung"));
                        return jsonObjectMembership;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Gives the membership amount with its sign: "tambah" keeps jumlah positive and any other
     * tipe_hitung negates it. For example, jumlah 5000 with tipe_hitung other than "tambah" gives
     * -5000, and a missing entry gives 0. Each call repeats the lookup.
     */
    private int getIntMembershipGlobal(String idMembership) {
        if (getJsonMembershipGlobal(idMembership) != null) {
            if (getJsonMembershipGlobal(idMembership).optString("tipe_hitung").equals("tambah")) {
                return getJsonMembershipGlobal(idMembership).optInt("jumlah",0);
            }else{
                return -getJsonMembershipGlobal(idMembership).optInt("jumlah",0);
            }
        }
        return 0;
    }

    /**
     * Starts the payment deadline countdown for pending orders when the advanced settings enable
     * automatic cancellation.
     */
    private void showAutoBatal(String transaksi_tgl, String tgl_sekarang, String status_bayar) {
        try {
            // The setting "none" turns the feature off.
            if (GueUtils.getPengaturanLanjutan(this).equals("none")) {
                return;
            }
            String pengaturanlanjutan = GueUtils.getPengaturanLanjutan(this);
            JSONObject pengaturanObj;
            // Continues only when the setting looks like a JSON object and the first row's payment
            // status is exactly "pending".
            if (!pengaturanlanjutan.equals("none") && !pengaturanlanjutan.equals("null") && !pengaturanlanjutan.equals("") && pengaturanlanjutan.startsWith("{") && status_bayar.equals("pending")) {
                // Both dates are needed to work out the remaining time; the "null" fallback from
                // addData stops here.
                if (transaksi_tgl.equals("null") || tgl_sekarang.equals("null")) {
                    return;
                }
                pengaturanObj = new JSONObject(pengaturanlanjutan);
                // Needs auto_batal true and a jam_batal value in the settings.
                if (pengaturanObj.optBoolean("auto_batal", false) && pengaturanObj.has("jam_batal")) {
                    // A reload replaces the countdown, so the old one is stopped first.
                    if (counterClass != null) {
                        counterClass.releaseCountDown();
                    }
                    // The counter gets jam_batal and the transaction and server dates taken from
                    // the response.
                    counterClass = new CounterClass(pengaturanObj.optInt("jam_batal"), transaksi_tgl, tgl_sekarang);
                    // 1 means time is left and the countdown is shown; 0 means the deadline has
                    // passed and the order is cancelled at once; any other result does nothing.
                    int hitung_mundur = counterClass.initCounter();
                    if (hitung_mundur == 1) {
                        linier_autobatal.setVisibility(View.VISIBLE);
                        counterClass.setCounter(new onTickFlashHappend() {
                            @Override
                            public void onTick(String t) {
                                txt_batalcounter.setText(t);
                            }

                            @Override
                            public void onFinised() {
                                // When the countdown ends, the row is hidden and a warning is
                                // shown; no request is sent from this callback.
                                linier_autobatal.setVisibility(View.GONE);
                                Toasty.warning(DetailTransaksi.this, "Pesanan ini telah melewati batas waktu pembayaran dan akan dibatalkan otomatis", Toast.LENGTH_LONG).show();
                            }
                        });

                    } else if (hitung_mundur == 0) {
                        // Sends the silent automatic cancellation with request ID 8 and no
                        // progress dialog.
                        cancelOrder(true);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as an unparsable settings string, hides the countdown row.
            e.printStackTrace();
            linier_autobatal.setVisibility(View.GONE);
        }
    }

    /**
     * Both modes call the same cancellation endpoint. Automatic mode uses ID 8 with no dialog,
     * while manual mode shows a progress dialog and uses ID 5.
     */
    public void cancelOrder(boolean automatic) {
        HashMap<String, String> requestParam = new HashMap<>();
        requestParam.put("url", getString(R.string.endpoint) + "riwayat_transaksi/batalkan_transkasi.php");
        requestParam.put("nomor_pembayaran", nomor_pembayaran);
        if (automatic) {
            new HttpRequesterNew(this, requestParam, 8, this);
        } else {
            GueUtils.showSimpleProgressDialog(this, "", "Sedang membatalkan pesanan...", false);
            new HttpRequesterNew(this, requestParam, 5, this);
        }

    }

    /**
     * Returns the field itself, so clearing the returned list empties the adapter's data as well.
     */
    public ArrayList<list_keranjang> getListKeranjang() {
        return listKeranjang;
    }

    /**
     * Home closes the screen. The cancel item asks for confirmation before sending a manual
     * cancellation, and the copy item puts the payment number on the clipboard.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.batalkan_pesanan) {
            new AlertDialog.Builder(DetailTransaksi.this)
                    .setTitle("Batalkan Pesanan")
                    .setMessage("Apa anda yakin ingin membatalkan Pesanan ini?")
                    .setPositiveButton("Batalkan Pesanan", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            cancelOrder(false);
                        }
                    })
                    .setNegativeButton("Batal", null)
                    .show();
        }else if(id == R.id.copy_nomorbayar){
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied nomorbayar", nomor_pembayaran);
            clipboard.setPrimaryClip(clip);
            Toasty.success(DetailTransaksi.this, "Nomor pembayaran telah dicopy", Toast.LENGTH_LONG, true).show();
        }
        // Every branch still falls through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Timeouts are not handled, so the screen stays as it was when the request was sent.
     */
    @Override
    public void onTimeOut() {
    }

    /**
     * Runs again after each invalidateOptionsMenu. The cancel item is made visible only while
     * showmenu is true; otherwise it keeps the visibility set in the menu resource.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_hapus_transaksi, menu);

        if (showmenu) {
            menu.findItem(R.id.batalkan_pesanan).setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Stops any running countdown when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (counterClass != null) {
            counterClass.releaseCountDown();
        }
    }

    /**
     * Returns false for a single cart with one product. Otherwise it returns true when any
     * product's payment or shipping status differs from the first product's. For example, two
     * products both "Lunas" and "dikirim" give false, and if one is "diproses" the result is true.
     */
    public boolean showAllStatus() {
        if(getListKeranjang().size() == 1 && getListKeranjang().get(0).getProdukArrayList().size() == 1){
            return false;
        }
        String status_bayar = getListKeranjang().get(0).getProdukArrayList().get(0).getStatus_bayar();
        String status_kirim = getListKeranjang().get(0).getProdukArrayList().get(0).getStatus_pengiriman();
        for (list_keranjang list_keranjang : getListKeranjang()) {
            for (list_produk produk : list_keranjang.getProdukArrayList()) {
                if (!status_bayar.equals(produk.getStatus_bayar())) {
                    return true;
                }
                if (!status_kirim.equals(produk.getStatus_pengiriman())) {
                    return true;
                }
            }
        }
        return false;
    }
}
