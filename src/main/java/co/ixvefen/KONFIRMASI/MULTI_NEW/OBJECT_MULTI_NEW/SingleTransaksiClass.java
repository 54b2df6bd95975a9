/*
 * Declares a KonfirmasiTransaksiMulti subclass that adds no members of its own.
 */
package co.ixvefen.KONFIRMASI.MULTI_NEW.OBJECT_MULTI_NEW;

import co.ixvefen.KONFIRMASI.MULTI_NEW.KonfirmasiTransaksiMulti;

public class SingleTransaksiClass extends KonfirmasiTransaksiMulti  {

}
