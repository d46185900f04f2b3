package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.parcel.PermissionCallbacks;
import app.permissions.PermissionChecker;
import app.sdk2.DeviceSdk;
import dialogs.DialogLauncher;
import meteor.test.and.grade.internet.connection.speed.R;
import tabs.TabItem;
import tabtitles.TabTitleStrategy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The parts of the main screen that build without its pages: the drawer menu, the tab titles that
 * TabLayoutMediator takes from the tab items, and the permission results handed to a screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenPartsTest {

    // Robolectric keeps the classes of one run, so the Koin that each start registers is stopped
    @After
    public void stopKoin() {
        GlobalContext.INSTANCE.stopKoin();
    }

    private Activity themedActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        activity.setTheme(R.style.AppTheme);
        return activity;
    }

    @Test
    public void drawerMenuHasTheFourEntries() {
        View root = LayoutInflater.from(themedActivity()).inflate(R.layout.activity_main, null);
        NavigationView navigationView = root.findViewById(R.id.navigationView);
        Menu menu = navigationView.getMenu();
        assertEquals(4, menu.size());
        assertNotNull(menu.findItem(R.id.nav_run_speedtest));
        assertNotNull(menu.findItem(R.id.nav_settings));
        assertNotNull(menu.findItem(R.id.nav_invite_friend));
        assertNotNull(menu.findItem(R.id.nav_message_monster));
    }

    @Test
    public void mediatorTitlesEachTabFromItsItem() {
        Activity activity = themedActivity();
        View root = LayoutInflater.from(activity).inflate(R.layout.activity_main, null);
        TabLayout tabLayout = root.findViewById(R.id.tabs);
        ViewPager2 viewPager = root.findViewById(R.id.viewPager);
        ArrayList<TabItem> tabsData = new ArrayList<>();
        tabsData.add(new TabItem(activity.getString(R.string.speedtest), 0));
        tabsData.add(new TabItem(activity.getString(R.string.map), 1));
        tabsData.add(new TabItem(activity.getString(R.string.coverage), 2));
        tabsData.add(new TabItem(activity.getString(R.string.history), 3));
        // four empty pages stand in for the pager's fragments
        viewPager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View page = new View(parent.getContext());
                page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return new RecyclerView.ViewHolder(page) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 4;
            }
        });

        new TabLayoutMediator(tabLayout, viewPager, new TabTitleStrategy(tabsData, 17)).attach();

        assertEquals(4, tabLayout.getTabCount());
        assertEquals("Speed test", tabLayout.getTabAt(0).getText().toString());
        assertEquals("Map", tabLayout.getTabAt(1).getText().toString());
        assertEquals("Coverage", tabLayout.getTabAt(2).getText().toString());
        assertEquals("History", tabLayout.getTabAt(3).getText().toString());
    }

    @Test
    public void permissionResultIsSplitIntoGrantedAndDenied() {
        final List<String> granted = new ArrayList<>();
        final List<String> denied = new ArrayList<>();
        final int[] codes = new int[2];
        PermissionCallbacks receiver = new PermissionCallbacks() {
            @Override
            public void onPermissionsGranted(int requestCode, ArrayList<String> perms) {
                codes[0] = requestCode;
                granted.addAll(perms);
            }

            @Override
            public void onPermissionsDenied(int requestCode, List<String> perms) {
                codes[1] = requestCode;
                denied.addAll(perms);
            }
        };

        DialogLauncher.dispatchPermissionsResult(1,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED},
                receiver, "not a receiver");

        assertEquals(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION), granted);
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION), denied);
        assertEquals(1, codes[0]);
        assertEquals(1, codes[1]);
    }

    @Test
    public void locationPermissionIsCoarseOrFine() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        PermissionChecker checker = new PermissionChecker(app, new DeviceSdk(0));
        Shadows.shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertFalse(checker.hasLocationPermission());
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(checker.hasLocationPermission());
    }
}
