// Stand-in for Minecraft's Component: literal or translatable text, resolved from every assets/*/lang/en_us.json
// on the classpath; a key with no entry reads as the key itself.
package net.minecraft.network.chat;

import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.util.FormattedCharSequence;

/**
 * Holds only plain text, or a key with arguments. It has no style, siblings or appending, unlike
 * Minecraft's components.
 */
public final class Component {
    /**
     * Only %s and %n$s count as placeholders here. Minecraft also reads %% as a literal percent
     * sign.
     */
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?s");
    private static Map<String, String> lang;

    private final String text;
    private final String key;
    private final Object[] args;

    private Component(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, null, new Object[0]);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(null, key, args);
    }

    public static Component empty() {
        return literal("");
    }

    public String getString() {
        if (key == null) return text;
        Matcher m = ARG.matcher(lang().getOrDefault(key, key));
        StringBuilder sb = new StringBuilder();
        int next = 0;
        while (m.find()) {
            int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            // A missing argument becomes empty text here. Minecraft shows the whole translated
            // pattern unformatted instead.
            Object arg = i < args.length ? args[i] : "";
            m.appendReplacement(sb, Matcher.quoteReplacement(arg instanceof Component c ? c.getString() : String.valueOf(arg)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    public FormattedCharSequence getVisualOrderText() {
        return new FormattedCharSequence(getString());
    }

    /**
     * Reads only the en_us files on the classpath, once. Minecraft loads the chosen language from
     * resource packs and reloads it on change.
     */
    private static synchronized Map<String, String> lang() {
        if (lang != null) return lang;
        lang = new HashMap<>();
        try {
            Enumeration<URL> roots = Component.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("file")) {
                    File[] namespaces = new File(root.toURI()).listFiles();
                    for (File ns : namespaces == null ? new File[0] : namespaces) {
                        File file = new File(ns, "lang/en_us.json");
                        if (file.isFile()) read(Files.newInputStream(file.toPath()));
                    }
                } else if (root.openConnection() instanceof JarURLConnection jar) {
                    JarFile jarFile = jar.getJarFile();
                    for (JarEntry entry : java.util.Collections.list(jarFile.entries())) {
                        if (entry.getName().matches("assets/[^/]+/lang/en_us\\.json")) read(jarFile.getInputStream(entry));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read language files", e);
        }
        return lang;
    }

    private static void read(InputStream in) throws java.io.IOException {
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                    .forEach(e -> lang.put(e.getKey(), e.getValue().getAsString()));
        }
    }
}
