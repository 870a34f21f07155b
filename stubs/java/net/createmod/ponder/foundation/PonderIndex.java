// Stand-in for Ponder's PonderIndex: keeps the registered Ponder plugins, and the language entries Ponder shows
// (read, as the game reads them, from each plugin's mod's assets/<mod id>/lang/en_us.json).
package net.createmod.ponder.foundation;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.createmod.ponder.api.registration.PonderPlugin;

public final class PonderIndex {
    private static final List<PonderPlugin> PLUGINS = new ArrayList<>();
    private static final Map<String, String> LANGUAGE = new HashMap<>();

    private PonderIndex() {
    }

    public static void addPlugin(PonderPlugin plugin) {
        PLUGINS.add(plugin);
        // Only the English file is read, whatever the selected language, and a later plugin's
        // entry replaces an earlier one with the same key.
        String file = "assets/" + plugin.getModId() + "/lang/en_us.json";
        try (InputStream in = PonderIndex.class.getClassLoader().getResourceAsStream(file)) {
            if (in != null) {
                LANGUAGE.putAll(new Gson().<Map<String, String>>fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                        new TypeToken<Map<String, String>>() { }.getType()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static List<PonderPlugin> getPlugins() {
        return Collections.unmodifiableList(PLUGINS);
    }

    /** What Ponder shows for a text key: its language entry, or the key itself when there is none. */
    public static String shown(String key) {
        return LANGUAGE.getOrDefault(key, key);
    }
}
