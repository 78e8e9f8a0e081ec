/*
 * Catches resource ids and theme attributes that no longer match what the app's code expects. It
 * runs under a plain Application, so no app start-up runs. One test walks every Country: its flag
 * and icon ids must carry the expected entry names and decode as bitmaps, and the hard-coded
 * numeric ids must still name their listed entries. The other test resolves each attribute through
 * both app themes and through the dialog theme each of them points to.
 */
package com.lantador.free.vpn.proxy.vpn365;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.view.ContextThemeWrapper;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Locale;

import app.util.AppUtils;
import app.util.Country;

/**
 * The code names some resources by number and others through theme attributes; a shifted id or
 * a theme item that is not a resource reference only shows at run time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResourcesTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void numberedIdsNameTheirResourcesAndCountryImagesDecode() {
        Resources res = app.getResources();
        for (Country country : Country.COUNTRIES) {
            // Locale.ENGLISH keeps lower-casing stable whatever the default locale is; under a
            // Turkish default, "I" would become a dotless i and no entry name would match.
            String code = country.code.toLowerCase(Locale.ENGLISH);
            assertEquals("flag_" + code, res.getResourceEntryName(country.flagResId));
            assertEquals("ic_country_" + code, res.getResourceEntryName(country.iconResId));
            // LocationAdapter decodes the icon from the raw stream, as a bitmap.
            Bitmap icon = BitmapFactory.decodeStream(res.openRawResource(country.iconResId));
            assertNotNull(code, icon);
            // decodeStream on the raw stream applies no density scaling, so 16 is the width stored
            // in the file itself.
            assertEquals(16, icon.getWidth());
            assertNotNull(code, BitmapFactory.decodeStream(res.openRawResource(country.flagResId)));
        }
        // Each number is paired by index with the entry name in the next array, so both arrays
        // must keep the same length and order.
        int[] numbered = {2131034176, 2131099738, 2131099740, 2131099755, 2131099757, 2131755047,
                2131755084, 2131755085};
        String[] names = {"colorPrimary", "triangle_width", "connect_button_width",
                "connect_button_margin_bottom", "connect_icon_offset", "connected", "feedback_mail_body",
                "feedback_mail_subject"};
        for (int i = 0; i < numbered.length; i++) {
            assertEquals(names[i], res.getResourceEntryName(numbered[i]));
        }
        // MainActivity sets this as the connecting image; MainScreenController casts it.
        assertTrue(ContextCompat.getDrawable(app, R.drawable.anim_connecting) instanceof AnimationDrawable);
    }

    @Test
    public void bothThemesGiveEveryAttributeAsAResource() {
        int[] colours = {R.attr.country_text_connected, R.attr.country_text_disconnected,
                R.attr.city_text_connected, R.attr.city_text_disconnected, R.attr.text_status_connected,
                R.attr.colorPrimary};
        int[] drawables = {R.attr.item_connected, R.attr.item_auto, R.attr.content_bg_connected,
                R.attr.content_bg_disconnected, R.attr.country_bg_connected, R.attr.skyDay,
                R.attr.skyNight, R.attr.connect_icon_connected, R.attr.btn_connect_connected,
                R.attr.btn_connect_bg_connected};
        int[] dialog = {R.attr.disconnect_dialog_bg, R.attr.disconnect_dialog_text,
                R.attr.disconnect_dialog_ok, R.attr.disconnect_dialog_border};
        int[] textColours = new int[2];
        int[] themes = {R.style.AppTheme_Light, R.style.AppTheme_Dark};
        for (int t = 0; t < themes.length; t++) {
            Context themed = new ContextThemeWrapper(app, themes[t]);
            for (int attr : colours) {
                // The result is not kept. getColor throws when the resolved id is not a colour
                // resource, and that throw is the failure this loop is looking for.
                ContextCompat.getColor(themed, AppUtils.resolveThemeResId(themed, attr));
            }
            for (int attr : drawables) {
                // Drawable attributes are checked the same way, except that a null drawable also
                // fails.
                assertNotNull(ContextCompat.getDrawable(themed, AppUtils.resolveThemeResId(themed, attr)));
            }
            // ProxyManagerImpl resolves the dialog colours against the style disconnectDialogTheme names.
            Context dialogThemed = new ContextThemeWrapper(app,
                    AppUtils.resolveThemeResId(themed, R.attr.disconnectDialogTheme));
            for (int attr : dialog) {
                ContextCompat.getColor(dialogThemed, AppUtils.resolveThemeResId(dialogThemed, attr));
            }
            assertNotNull(ContextCompat.getDrawable(dialogThemed,
                    AppUtils.resolveThemeResId(dialogThemed, R.attr.disconnect_dialog_btn_bg)));
            // Keeps each theme's disconnected country-text colour: index 0 for light, index 1 for
            // dark.
            textColours[t] = ContextCompat.getColor(themed,
                    AppUtils.resolveThemeResId(themed, R.attr.country_text_disconnected));
        }
        // Different colours show the two themes really resolve the attribute differently, rather
        // than both landing on one shared value.
        assertNotEquals(textColours[0], textColours[1]);
    }
}
