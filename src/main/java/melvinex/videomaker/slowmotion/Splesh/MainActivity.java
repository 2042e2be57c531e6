package melvinex.videomaker.slowmotion.Splesh;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import melvinex.videomaker.slowmotion.Actvity.Opetion_Activity;
import melvinex.videomaker.slowmotion.R;

// The launcher's start screen: Start opens the menu, back leads out through Back_Activity.
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Opetion_Activity.class));
            }
        });
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(MainActivity.this, Back_Activity.class));
        finish();
    }
}
