/*
 * Launch activity that places TransaksiFragment directly in the content root.
 */
package co.ixvefen;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import co.ixvefen.FRAGMENT_UTAMA.TransaksiFragment;

/**
 * The launcher: shows the transactions tab.
 */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing fragment, so adding one again
        // would stack a second.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new TransaksiFragment()).commit();
        }
    }
}
