package melvinex.videomaker.slowmotion.Splesh;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import melvinex.videomaker.slowmotion.R;

/** Asks whether to leave the app: yes closes the app's task, no goes back. */
public class ExitActvity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);

        findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAffinity();
            }
        });
        findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
