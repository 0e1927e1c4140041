// Stand-in for Minecraft's I18n (not the real library): the client's English, from every assets/<ns>/lang/en_us.json.
package net.minecraft.client.resources.language;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;
import java.util.stream.Stream;

public class I18n {
    private static volatile Map<String, String> language;

    /** The translation of {@code key} with %s / %1$s filled from {@code args}; an unknown key gives the key. */
    public static String get(String key, Object... args) {
        String format = language().getOrDefault(key, key);
        try {
            return String.format(format, args);
        } catch (IllegalFormatException e) {
            return "Format error: " + format;
        }
    }

    private static Map<String, String> language() {
        if (language == null) {
            language = load();
        }
        return language;
    }

    /** Reads assets/<namespace>/lang/en_us.json of every namespace in every classpath folder or jar. */
    private static Map<String, String> load() {
        Map<String, String> entries = new HashMap<>();
        try {
            Enumeration<URL> roots = I18n.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URI root = roots.nextElement().toURI();
                if ("jar".equals(root.getScheme())) {
                    try (FileSystem jar = FileSystems.newFileSystem(root, Map.of())) {
                        readNamespaces(jar.getPath("assets"), entries);
                    }
                } else {
                    readNamespaces(Path.of(root), entries);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not load the client language", e);
        }
        return entries;
    }

    private static void readNamespaces(Path assets, Map<String, String> entries) throws IOException {
        try (Stream<Path> namespaces = Files.list(assets)) {
            for (Path namespace : namespaces.toList()) {
                Path file = namespace.resolve("lang/en_us.json");
                if (Files.isRegularFile(file)) {
                    try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                        for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                            // Values are stored as written, so a %d or %f in a lang file stays as
                            // it is, whereas the game's language loader turns such specifiers into
                            // %s.
                            entries.put(entry.getKey(), entry.getValue().getAsString());
                        }
                    }
                }
            }
        }
    }
}
