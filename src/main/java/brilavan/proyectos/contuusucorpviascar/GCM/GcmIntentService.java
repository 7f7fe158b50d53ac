package brilavan.proyectos.contuusucorpviascar.GCM;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import brilavan.proyectos.contuusucorpviascar.UnidadPunto;

public class GcmIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 1;
	public static final String TAG = "MyPreferences";
	private static SharedPreferences mPrefs;
	private Intent FormUnidPunto = null;
	private final String ACTION_REVSERVICIO = "brilavan.proyectos.ACTION_REVSERVICIO";


	public GcmIntentService() {
		super("GcmIntentService");
		System.out.println ("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		mPrefs  =getSharedPreferences( TAG ,Context.MODE_PRIVATE) ;

		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);
		System.out.println ("alerta iniciada");
		if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type; any message type not
			 * handled here is ignored.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				System.out.println ("Send error: " + extras.toString ());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				System.out.println ("Deleted messages on server: " +
						extras.toString());
			} else if (GoogleCloudMessaging.
					MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				try{
					String cadmodo = extras.getString("cadmodo","0|0");
					String idservicio = extras.getString("idservicio","0");
					System.out.println("Mensaje recibido: " + cadmodo);
					Intent actReservas = new Intent(ACTION_REVSERVICIO);
					// Proceso de transmisión el intent actReservas
					String[] comando = cadmodo.split("\\|");
					int modo0  = Integer.parseInt(comando[0]);
					// el segundo campo debe ser numérico
					Integer.parseInt(comando[1]);
					switch (modo0) {
					case 1: // de alta servicio
						// vamos a revisar si ya hemos cargado los datos del cliente.
						String idcliente = mPrefs.getString("idcliente","");
						// The activity starts only when the second field is exactly "0" and a
						// client id is stored. Anything else, even "00", is broadcast with its
						// numeric mode instead.
						if ((comando[1].compareTo("0") == 0) &&  (idcliente.compareTo("") != 0) ) {
							// vamos a iniciar el servicio.
							if (FormUnidPunto == null) {
								// The intent is built once per service instance and reused on
								// later messages.
								FormUnidPunto = new Intent(this,UnidadPunto.class);
								FormUnidPunto.setFlags (Intent.FLAG_FROM_BACKGROUND);
								FormUnidPunto.addFlags (Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								FormUnidPunto.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
							}
							startActivity(FormUnidPunto);
						} else {
							actReservas.putExtra("modo",  Integer.parseInt(comando[1]) );
							actReservas.putExtra("idservicio",  idservicio );
							sendBroadcast(actReservas);
						}
						break;
					}
				}catch (Exception e) {
					System.out.println("Error receiver: " + e.getMessage().toString());
				}
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

}
