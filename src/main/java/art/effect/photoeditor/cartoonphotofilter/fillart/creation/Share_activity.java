/*
 * Both the preview and the share button read the static Glob.uri_path, so whatever saves a picture
 * must set it before this screen starts; nothing here writes it.
 */
package art.effect.photoeditor.cartoonphotofilter.fillart.creation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import art.effect.photoeditor.cartoonphotofilter.fillart.Glob;
import art.effect.photoeditor.cartoonphotofilter.fillart.R;

/**
 * Shows the picture saved last (Glob.uri_path) and shares it.
 */
public class Share_activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        ((ImageView) findViewById(R.id.image)).setImageURI(Glob.uri_path);
        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                // The URI is read when the button is pressed, not when the screen is created, so
                // the share sends whatever Glob holds at that moment.
                share.putExtra(Intent.EXTRA_STREAM, Glob.uri_path);
                // The chooser lets the user pick the receiving app on each share, under the title
                // from the share string.
                startActivity(Intent.createChooser(share, getString(R.string.share)));
            }
        });
    }
}
