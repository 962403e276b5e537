/*
 * Checks the services and gallery screens against server replies. Requests and image loading
 * finish later, so the tests wait on view state. The services dialog is found by scanning the
 * activity's fragment manager. Gallery pictures are compared by the Bitmap behind each ImageView,
 * so the large view and a thumbnail match only when they share one bitmap instance. The failure
 * test routes the AsyncHttpClient from TuSalonRestClient.getClient through a local HTTP server
 * that answers 500, and removes that proxy in finally so later tests are not routed to it.
 */
package com.rentavio.tusalon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.rentavio.tusalon.events.WebEvent;
import com.rentavio.tusalon.net.TuSalonRestClient;
import com.rentavio.tusalon.net.TuSalonRestClientUsage;
import com.rentavio.tusalon.ui.activities.LocationGaleryActivity;
import com.rentavio.tusalon.ui.activities.LocationServiceActivity;
import com.rentavio.tusalon.ui.fragments.DialogListServiceFragment;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.conn.params.ConnRoutePNames;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** J14 (services and prices) and J15 (photo gallery), and what their screens do when a request fails. */
public class LocationServiceTest extends AppTestBase {

    @Test
    public void womenImageListsServicesWithPriceRanges() {
        Activity screen = start(LocationServiceActivity.class, salonIntent(LocationServiceActivity.class, 1));

        screen.findViewById(R.id.img_service_woman).performClick();
        // A fragment can be found before its view is created, so the wait checks both the dialog
        // and its view.
        waitFor(() -> serviceDialog(screen) != null && serviceDialog(screen).getView() != null);

        View dialog = serviceDialog(screen).getView();
        assertEquals("Servicio para damas", ((TextView) dialog.findViewById(R.id.lab_title)).getText().toString());
        ListView list = dialog.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Corte de cabello dama", ((TextView) row.findViewById(R.id.lab_service)).getText().toString());
        assertEquals("$25,000 - $40,000", ((TextView) row.findViewById(R.id.lab_price)).getText().toString());
        // The loading view is hidden again once the dialog is showing.
        assertEquals(View.GONE, screen.findViewById(R.id.loading_data_layout).getVisibility());
    }

    @Test
    public void galleryShowsFirstPictureLargeAndATapMovesTheSelection() {
        Activity screen = start(LocationGaleryActivity.class, salonIntent(LocationGaleryActivity.class, 1));
        LinearLayout panel = screen.findViewById(R.id.panel_pictures);
        ImageView large = screen.findViewById(R.id.img_location_expand);
        // Pictures load later, so the wait covers three thumbnails plus a bitmap in both the large
        // view and the third thumbnail.
        waitFor(() -> panel.getChildCount() == 3 && shown(large) != null && shown((ImageView) panel.getChildAt(2)) != null);

        assertTrue(panel.getChildAt(0).isSelected());
        // assertSame means the large view shows the very Bitmap of the first thumbnail, not an
        // equal copy.
        assertSame(shown((ImageView) panel.getChildAt(0)), shown(large));

        panel.getChildAt(2).performClick();
        // The wait compares bitmap references, so it ends only when the large view shows the third
        // thumbnail's image.
        waitFor(() -> shown(large) == shown((ImageView) panel.getChildAt(2)));
        assertTrue(panel.getChildAt(2).isSelected());
        // The selection moves: the tapped thumbnail is selected and the first one no longer is.
        assertFalse(panel.getChildAt(0).isSelected());
    }

    @Test
    public void refusedRequestsClearTheLoadingView() {
        // The server knows no salon 99 and answers its services and pictures as not valid.
        WebEvents events = listen();
        Activity services = start(LocationServiceActivity.class, salonIntent(LocationServiceActivity.class, 99));
        services.findViewById(R.id.img_service_woman).performClick();
        // Waiting for the category reply makes sure the loading view is checked after the refusal
        // was handled.
        events.await(TuSalonRestClientUsage.POST_GET_SERVICE_CATEGORY);
        assertEquals(View.GONE, services.findViewById(R.id.loading_data_layout).getVisibility());
        // A refused reply opens no services dialog.
        assertNull(serviceDialog(services));

        // The gallery asks for its pictures when it starts, with no tap needed.
        Activity gallery = start(LocationGaleryActivity.class, salonIntent(LocationGaleryActivity.class, 99));
        events.await(TuSalonRestClientUsage.POST_GET_SERVICE_PICTURES);
        assertEquals(View.GONE, gallery.findViewById(R.id.loading_data_layout).getVisibility());
    }

    @Test
    public void failedRequestsClearTheLoadingView() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets status 500 and a short body.
        failing.createContext("/", ex -> {
            byte[] body = "boom".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        failing.start();
        AsyncHttpClient client = TuSalonRestClient.getClient();
        // With the proxy set, each request from this client goes to the local server, which
        // answers it with 500 itself.
        client.setProxy("127.0.0.1", failing.getAddress().getPort());
        try {
            WebEvents events = listen();
            Activity services = start(LocationServiceActivity.class, salonIntent(LocationServiceActivity.class, 1));
            services.findViewById(R.id.img_service_man).performClick();
            // The loading view shows right after the tap, before any reply.
            assertEquals(View.VISIBLE, services.findViewById(R.id.loading_data_layout).getVisibility());
            // A 500 reply arrives as OnErrorResponse.
            assertTrue(events.await(TuSalonRestClientUsage.POST_GET_SERVICE_CATEGORY) instanceof WebEvent.OnErrorResponse);
            assertEquals(View.GONE, services.findViewById(R.id.loading_data_layout).getVisibility());
            assertNull(serviceDialog(services));

            Activity gallery = start(LocationGaleryActivity.class, salonIntent(LocationGaleryActivity.class, 1));
            assertTrue(events.await(TuSalonRestClientUsage.POST_GET_SERVICE_PICTURES) instanceof WebEvent.OnErrorResponse);
            assertEquals(View.GONE, gallery.findViewById(R.id.loading_data_layout).getVisibility());
            // A failed pictures request adds no thumbnails.
            assertEquals(0, ((LinearLayout) gallery.findViewById(R.id.panel_pictures)).getChildCount());
        } finally {
            // Removing DEFAULT_PROXY from the HttpClient parameters undoes setProxy; stop(0) shuts
            // the server down without a grace period.
            client.getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
            failing.stop(0);
        }
    }

    private static Intent salonIntent(Class<? extends Activity> screen, int salonId) {
        return new Intent(app(), screen).putExtra("com.rentavio.tusalon_id", salonId);
    }

    /**
     * Returns the first DialogListServiceFragment the activity holds, or null when there is none.
     */
    private static DialogListServiceFragment serviceDialog(Activity screen) {
        for (Fragment f : screen.getFragmentManager().getFragments()) {
            if (f instanceof DialogListServiceFragment) {
                return (DialogListServiceFragment) f;
            }
        }
        return null;
    }

    /**
     * Returns the shown Bitmap, or null when the drawable is missing or is not a BitmapDrawable,
     * for example before the image has loaded.
     */
    private static Object shown(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }
}
