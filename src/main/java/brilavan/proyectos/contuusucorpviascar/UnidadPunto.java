/*
 * Shows an alert screen that plays a bundled sound each time it comes to the foreground and closes
 * from a single button. The MediaPlayer is created in onCreate, restarted from the beginning in
 * onResume when not already playing, and released in onDestroy.
 */
package brilavan.proyectos.contuusucorpviascar;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class UnidadPunto extends AppCompatActivity {
	public static final String TAG = "MyPreferences";
	
	private MediaPlayer introSong = null;

	private SharedPreferences mPrefs;
	private Button butCerrar;
	
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.base_unidpunto);
			
			mPrefs = getSharedPreferences (TAG, Context.MODE_PRIVATE);
			butCerrar = findViewById(R.id.butCerrar);
			butCerrar.setOnClickListener(mClickedListener);
			
			introSong = MediaPlayer.create (this, R.raw.sonido_2);
			
		} 
		
		private final View.OnClickListener mClickedListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.butCerrar:
					Cerrar();
				break;
				default:
				break;
				}
			}  
		};		
		
		
		@Override
		public void onResume() {
			super.onResume();
			SonarAlerta();
		}
		
		private void SonarAlerta(){
			// If the sound is still playing from an earlier resume it is left running; otherwise
			// it is rewound to 0 ms and started.
			if(!introSong.isPlaying()){
				System.out.println("encender sonido");
				introSong.seekTo (0);
				introSong.start();
			}else{
				System.out.println("seguir sonando");
			}
		}
		
		private void Cerrar(){
			finish();
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Frees the player created in onCreate; it must not be used after this.
			introSong.release();
		}
}
