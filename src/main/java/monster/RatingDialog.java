/*
 * Holds two unrelated sets of state in fields typed Object, depending on which constructor ran.
 * The Context constructor inflates a five-star view and wires each star to a RatingStarListener,
 * which updates rating and the star images. The HTTP constructor stores an OkHttp Address, a
 * RouteDatabase and an EventListener, and resolves the list of proxies to try. connectFailed casts
 * the fields the HTTP constructor set, so it assumes an instance built that way.
 */
package monster;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;

import okhttp3.Address;
import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.HttpUrl;
import okhttp3.Route;
import okhttp3.internal.Util;
import okhttp3.internal.connection.RouteDatabase;

public final class RatingDialog {
    public int rating;
    public Object context;
    public final Object view;
    public final Object starsLayout;
    public final Object stars;
    public Object googlePlayText;
    public final Object popup;

    public RatingDialog(Context context, MonsterDialog popup) {
        int i = 0;
        this.rating = 0;
        this.context = context;
        this.view = ((LayoutInflater) Application.instance.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.monster_extension_rate, null);
        this.starsLayout = (LinearLayout) ((View) this.view).findViewById(R.id.layoutStars);
        this.stars = new ImageButton[5];
        ((ImageButton[]) this.stars)[0] = (ImageButton) ((View) this.view).findViewById(R.id.ratingStar1);
        ((ImageButton[]) this.stars)[1] = (ImageButton) ((View) this.view).findViewById(R.id.ratingStar2);
        ((ImageButton[]) this.stars)[2] = (ImageButton) ((View) this.view).findViewById(R.id.ratingStar3);
        ((ImageButton[]) this.stars)[3] = (ImageButton) ((View) this.view).findViewById(R.id.ratingStar4);
        ((ImageButton[]) this.stars)[4] = (ImageButton) ((View) this.view).findViewById(R.id.ratingStar5);
        // Every star starts empty. Because i is incremented before the listener is created, the
        // star at index 0 reports rating 1 and the star at index 4 reports 5.
        while (true) {
            ImageButton[] buttons = (ImageButton[]) this.stars;
            if (i >= buttons.length) {
                break;
            }
            buttons[i].setImageResource(R.drawable.star_empty);
            View star = ((ImageButton[]) this.stars)[i];
            i++;
            star.setOnClickListener(new RatingStarListener(i, 0, this));
        }
        this.googlePlayText = (TextView) ((View) this.view).findViewById(R.id.tvGotoGooglePlay);
        this.popup = popup;
    }

    public void connectFailed(Route route, IOException iOException) {
        // A failure through a proxy is reported to the address's proxy selector, if there is one;
        // the route is recorded in the RouteDatabase in every case.
        if (route.proxy().type() != Proxy.Type.DIRECT) {
            Address address = (Address) this.view;
            ProxySelector proxySelector = address.proxySelector();
            if (proxySelector != null) {
                proxySelector.connectFailed(address.url().uri(), route.proxy().address(), iOException);
            }
        }
        RouteDatabase routeDatabase = (RouteDatabase) this.starsLayout;
        routeDatabase.failed(route);
    }

    // This class also holds the proxy selection state of an HTTP route lookup.
    public RatingDialog(Address address, RouteDatabase routeDatabase, Call call, EventListener eventListener) {
        // context keeps the empty list, while googlePlayText is replaced below by the resolved
        // proxies.
        this.context = this.googlePlayText = Collections.EMPTY_LIST;
        this.popup = new ArrayList<>();
        this.view = address;
        this.starsLayout = routeDatabase;
        this.stars = eventListener;
        HttpUrl url = address.url();
        // An explicit proxy on the address wins. Otherwise the selector is asked for the URL's
        // URI, and a null or empty answer becomes a single NO_PROXY entry.
        List<Proxy> list = address.proxy() != null
                ? Collections.singletonList(address.proxy())
                : address.proxySelector().select(url.uri());
        this.googlePlayText = list != null && !list.isEmpty()
                ? Util.toImmutableList(list)
                : Util.immutableListOf(Proxy.NO_PROXY);
        this.rating = 0;
    }
}
