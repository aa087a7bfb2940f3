package ixnevel.rezepte.notifications;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service that runs handleIntent once on its own thread and then stops itself.
 */
public abstract class IntentHandlingService extends Service {

    // This thread runs in the background
    ServiceThread worker;

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {

        // Lazy initialization: only one worker thread is started
        if(worker == null) {
            worker = new ServiceThread(this, intent);
            worker.start();
        }

        // Returns the base class default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    // Called on the worker thread with the intent that started the service.
    public abstract void handleIntent(Intent intent);

    @Override
    public final IBinder onBind(Intent intent) {
        // Binding is not supported.
        return null;
    }

    // Runs in the background
    private static final class ServiceThread extends Thread {

        // The service this thread works for
        private IntentHandlingService service;
        private Intent intent;

        // Constructor
        public ServiceThread(IntentHandlingService service, Intent intent) {

            // Saves the service object
            this.service = service;
            this.intent = intent;
        }

        @Override
        public void run() {

            // Call back the service to handle the intent
            service.handleIntent(intent);

            // Stop the service after done
            service.stopSelf();
        }
    }
}
