/*
 * Unit tests for small AppUtils rules: string interleaving, whether a stored proxy config disables
 * the server, the excluded ID list, and event channels by name. KVHelper wraps a fresh private
 * preference file for each test and is cleared afterwards.
 */
package app.serverlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import app.prefs.KVHelper;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppUtilsRulesTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("rules-test", Context.MODE_PRIVATE);
        KVHelper.INSTANCE = new KVHelper(prefs);
    }

    @After
    public void tearDown() {
        KVHelper.INSTANCE = null;
    }

    @Test
    public void interleaveNeedsTheFirstTextEqualOrOneLonger() {
        // Characters alternate, starting with the first text: a,b,c,d,e from "ace" and "bd", and
        // a,c,b,d from "ab" and "cd".
        assertEquals("abcde", AppUtils.interleave("ace", "bd"));
        assertEquals("acbd", AppUtils.interleave("ab", "cd"));
        // A first text shorter than the second, or two longer, must throw
        // IllegalArgumentException.
        for (String[] bad : new String[][]{{"a", "bc"}, {"abc", "a"}}) {
            try {
                AppUtils.interleave(bad[0], bad[1]);
                fail(bad[0] + "/" + bad[1]);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void serverIsEnabledOnlyByAProxyConfigWithP1() {
        // No stored config counts as disabled; only a parsed p of 1 enables, while p of 0 or
        // cut-off JSON keeps it disabled.
        assertTrue(AppUtils.isServerDisabled());
        prefs.edit().putString("4706CEF6", "{\"c\":{\"id\":\"7\"},\"p\":1}").commit();
        assertFalse(AppUtils.isServerDisabled());
        prefs.edit().putString("4706CEF6", "{\"p\":0}").commit();
        assertTrue(AppUtils.isServerDisabled());
        prefs.edit().putString("4706CEF6", "{\"p\":").commit();
        assertTrue(AppUtils.isServerDisabled());
    }

    @Test
    public void excludedIdsAreTheCommaSeparatedTextUntrimmed() {
        assertEquals(Collections.emptyList(), AppUtils.getExcludedIds());
        prefs.edit().putString("D7B73CCE", "1, 3,5").commit();
        // Splitting on commas keeps the space before 3, and an absent value gives an empty list.
        assertEquals(Arrays.asList("1", " 3", "5"), AppUtils.getExcludedIds());
    }

    @Test
    public void oneEventNameInOneProcessIsOneChannel() {
        // The same name returns the very same object; a different name gets another.
        assertSame(AppUtils.requestEvent("rules-a", String.class), AppUtils.requestEvent("rules-a", String.class));
        assertNotSame(AppUtils.requestEvent("rules-a", String.class), AppUtils.requestEvent("rules-b", String.class));
    }
}
