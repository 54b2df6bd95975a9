#!/usr/bin/env python3
"""Stand-in for the shop's PHP backend, which can't be had here.

A small working server: it loads a store (users, carts, products, couriers per origin,
transactions with their addresses, cashback and membership, tracking) from one data file,
computes every reply from that store and the request, and changes the store on actions.
Nothing is written back to the file: each start begins from it afresh.

    python3 stubs/shop_server.py [data file]     (default: shop_data.json beside this file)

It listens on the host and port that the app's endpoint string names
(src/main/res/values/values.xml) and logs one line per request: the path and its fields.
"""
import datetime
import json
import os
import re
import sys
import threading
import urllib.parse
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
VALUES = os.path.join(HERE, "..", "src", "main", "res", "values", "values.xml")


def sekarang():
    return datetime.datetime.now().strftime("%Y-%m-%d %H:%M:%S")


class Toko:
    def __init__(self, data):
        self.data = data
        self.token = {}                      # token_trans -> id_user
        self.lock = threading.Lock()

    # --- checkout ---
    def detail_konfirmasi_multi(self, f):
        user = f.get("id_user", "")
        cart = self.data["keranjang"].get(user, [])
        if not cart:
            return {"produk": {"status": "none"}}
        produk = []
        for item in cart:
            barang = self.data["barang"][item["id_barang"]]
            produk.append({
                "id_cart": item["id_cart"], "id_barang": item["id_barang"], "id_origin": barang["id_origin"],
                "nama_barang": barang["nama_barang"], "url_gambar_barang": barang.get("url_gambar_barang", ""),
                "harga_grosir": barang.get("harga_grosir", ""), "setting_barang": barang.get("setting_barang", ""),
                "catatan_cart": item.get("catatan_cart", "null"), "berat": barang["berat"],
                "harga_barang": barang["harga_barang"], "jumlah_barang": item["jumlah_barang"],
                "id_kategori": barang.get("id_kategori", ""),
            })
        token = uuid.uuid4().hex
        self.token[token] = user
        reply = {"token_trans": token, "produk": {"status": "ok", "data_produk": produk}, "status_membership": "none"}
        member = self.data["users"].get(user, {}).get("membership")
        if member:
            ship = self.data["membership"][member]
            reply["status_membership"] = "ok"
            reply["data_membership"] = {"id_ship": ship["id_ship"], "nama_ship": ship["nama_ship"],
                                        "data_ship": json.dumps(ship["data_ship"])}
        if f.get("saldo") == "true":
            reply["saldo"] = self.data["users"].get(user, {}).get("saldo", 0)
        return reply

    def get_ekspedisi(self, f):
        if self.token.get(f.get("token_trans")) != f.get("id_user"):
            return {"status": "gagal"}
        return {"status": "ok", "data": self.data["ekspedisi"].get(f.get("id_origin", ""), [])}

    # --- transactions ---
    def baris(self, trans):
        """One row per product, carrying its basket's and its transaction's fields."""
        umum = {k: trans.get(k) for k in ("tanggal", "tgl_trans", "bank_penerima", "otomatis", "potongan", "data_dropship")}
        umum["tgl_skrng"] = sekarang()
        rows = []
        for keranjang in trans["keranjang"]:
            kolom = {k: v for k, v in keranjang.items() if k != "produk"}
            for produk in keranjang["produk"]:
                rows.append({**umum, **kolom, **produk})
        return rows

    def produk(self, trans):
        return [p for k in trans["keranjang"] for p in k["produk"]]

    def get_detail_transaksi(self, f):
        trans = self.data["transaksi"].get(f.get("nomor_pembayaran", ""))
        if trans is None:
            return {"status_trans": "none"}
        cashback, membership = trans.get("cashback", []), trans.get("membership", [])
        return {
            "status_trans": "ok", "data_transaksi": self.baris(trans),
            "status_alamat": "ok" if trans.get("alamat") else "none", "data_alamat": trans.get("alamat"),
            "status_cashback": "ok" if cashback else "none", "data_cashback": cashback,
            "status_membership": "ok" if membership else "none", "data_membership": membership,
        }

    def ubah_status(self, nomor, kolom, dari, ke):
        trans = self.data["transaksi"].get(nomor)
        produk = [p for p in self.produk(trans) if p[kolom] == dari] if trans else []
        for p in produk:
            p[kolom] = ke
        if produk:
            trans["tanggal"] = sekarang()
        return bool(produk)

    def aksi_transaksi(self, f):
        nomor, aksi = f.get("nomor_pembayaran", ""), f.get("aksi")
        if aksi == "0":
            ok = self.ubah_status(nomor, "status_bayar", "pending", "Di Konfirmasi")
        elif aksi == "1":
            ok = self.ubah_status(nomor, "status_pengiriman", "dikirim", "diterima")
        else:
            ok = False
        return {"status": "ok" if ok else "gagal"}

    def batalkan_transaksi(self, f):
        trans = self.data["transaksi"].get(f.get("nomor_pembayaran", ""))
        produk = self.produk(trans) if trans else []
        if not produk or any(p["status_pengiriman"] != "belum diproses" for p in produk):
            return {"status": "gagal", "status_transaksi": "gagal"}
        for p in produk:
            p["status_bayar"] = p["status_pengiriman"] = "Di Batalkan"
        trans["tanggal"] = sekarang()
        return {"status": "ok", "status_transaksi": "ok"}

    def get_tagihan(self, f):
        tagihan = [{"nomor_pembayaran": nomor, "tanggal": t["tanggal"]}
                   for nomor, t in sorted(self.data["transaksi"].items())
                   if t["id_user"] == f.get("id_user") and any(p["status_bayar"] == "pending" for p in self.produk(t))]
        return {"status": "ok" if tagihan else "none", "data": tagihan}

    def lacak_resi(self, f):
        riwayat = self.data["pelacakan"].get(f.get("resi", ""), {})
        data = riwayat.get("data", []) if riwayat.get("kurir") == f.get("kurir") else []
        return {"status": "ok" if data else "none", "data": data}


ROUTES = {
    "transaksi/multi/DetailKonfirmasiMulti.php": Toko.detail_konfirmasi_multi,
    "transaksi/get_ekspedisi.php": Toko.get_ekspedisi,
    "riwayat_transaksi/get_detail_transaksi.php": Toko.get_detail_transaksi,
    "riwayat_transaksi/aksi_transaksi.php": Toko.aksi_transaksi,
    "riwayat_transaksi/batalkan_transkasi.php": Toko.batalkan_transaksi,
    "riwayat_transaksi/get_tagihan.php": Toko.get_tagihan,
    "riwayat_transaksi/lacak_resi.php": Toko.lacak_resi,
}


def main():
    data_file = sys.argv[1] if len(sys.argv) > 1 else os.path.join(HERE, "shop_data.json")
    with open(data_file, encoding="utf-8") as fh:
        toko = Toko(json.load(fh))
    with open(VALUES, encoding="utf-8") as fh:
        endpoint = urllib.parse.urlparse(re.search(r'<string name="endpoint">(.*?)</string>', fh.read()).group(1))

    class Handler(BaseHTTPRequestHandler):
        def do_POST(self):
            body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8")
            fields = {k: v[0] for k, v in urllib.parse.parse_qs(body, keep_blank_values=True).items()}
            path = self.path.split("?")[0][len(endpoint.path):]
            with toko.lock:
                sys.stdout.write("POST %s %s\n" % (path, json.dumps(fields, sort_keys=True)))
                sys.stdout.flush()
            route = ROUTES.get(path)
            if route is None:
                self.send_error(404)
                return
            with toko.lock:
                reply = json.dumps(route(toko, fields)).encode("utf-8")
            self.send_response(200)
            self.send_header("Content-Type", "application/json")
            self.send_header("Content-Length", str(len(reply)))
            self.end_headers()
            self.wfile.write(reply)

        def log_message(self, *args):
            pass

    server = ThreadingHTTPServer((endpoint.hostname, endpoint.port), Handler)
    print("shop server on", endpoint.geturl(), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
