package net.alrinix.cobblemonleaderboards.text;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.alrinix.cobblemonleaderboards.CobblemonLeaderboards;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Translates on the server with the mod's own en_us.json, so players without the mod's resources
 * still read real text on holograms and in messages.
 */
public final class ServerText {
    private static final String LANG_PATH = "/assets/cobblemon_leaderboards/lang/en_us.json";
    /** "%s", "%2$s" and the escape "%%". */
    private static final Pattern PLACEHOLDER = Pattern.compile("%(?:(\\d+)\\$)?([s%])");
    private static final Map<String, String> TRANSLATIONS = load();

    private ServerText() {
    }

    /** The translated text of key with its placeholders filled; an unknown key shows the key. */
    public static MutableComponent literal(String translationKey, Object... args) {
        return Component.literal(format(TRANSLATIONS.getOrDefault(translationKey, translationKey), args));
    }

    /** The type's translated name, or its built-in display name when the key is missing. */
    public static Component leaderboardType(LeaderboardType type) {
        return Component.literal(TRANSLATIONS.getOrDefault(type.translationKey(), type.displayName()));
    }

    /**
     * Placeholders take the args in order, or by their 1-based index; a Component arg gives its
     * plain text. A placeholder without a matching arg is left as written.
     */
    static String format(String text, Object[] args) {
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            String replacement;
            if ("%".equals(matcher.group(2))) {
                replacement = "%";
            } else {
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                replacement = index >= 0 && index < args.length ? argText(args[index]) : matcher.group();
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    private static String argText(Object arg) {
        return arg instanceof Component component ? component.getString() : String.valueOf(arg);
    }

    private static Map<String, String> load() {
        Map<String, String> translations = new HashMap<>();
        try (InputStream in = ServerText.class.getResourceAsStream(LANG_PATH)) {
            if (in == null) {
                CobblemonLeaderboards.LOGGER.warn("Language file '{}' is missing; keys are shown as-is.", LANG_PATH);
                return translations;
            }
            JsonElement root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            root.getAsJsonObject().entrySet().forEach(entry -> translations.put(entry.getKey(), entry.getValue().getAsString()));
        } catch (Exception e) {
            CobblemonLeaderboards.LOGGER.warn("Failed to read language file '{}'.", LANG_PATH, e);
        }
        return translations;
    }
}
