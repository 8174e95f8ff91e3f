/*
 * Properties that remember the text of the file they were loaded from, so that a file can be
 * changed by program and written back with its comments, blank lines and entry order intact.
 * load keeps every line; store writes unchanged entries exactly as they were read, rewrites the
 * lines of entries whose value changed, drops removed entries and appends new entries at the end.
 * Files are read and written as ISO 8859-1 with \\uXXXX escapes, like java.util.Properties.
 */
package com.ralvovio.emdt.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class CommentedProperties extends Properties {

    private static final long serialVersionUID = 1L;

    /**
     * The file as read, one item per logical line: the raw text (with its continuation lines) and
     * the key it defines, or null for comments and blank lines.
     */
    private final List<Line> lines = new ArrayList<>();

    /**
     * Keys added after loading that had no line in the file, in the order they were added.
     */
    private final Set<String> addedKeys = new LinkedHashSet<>();

    private static final class Line {
        private final String text;
        private final String key;
        private final String value;

        private Line(String text, String key, String value) {
            this.text = text;
            this.key = key;
            this.value = value;
        }
    }

    /**
     * Loads the entries like Properties.load and keeps the lines for store. The stream is not
     * closed.
     */
    @Override
    public synchronized void load(InputStream inStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, StandardCharsets.ISO_8859_1));
        String line;
        while ((line = reader.readLine()) != null) {
            StringBuilder logical = new StringBuilder(line);
            String first = line.trim();
            boolean comment = first.startsWith("#") || first.startsWith("!");
            // a line ending in an odd number of backslashes continues on the next line, unless it is a comment
            while (!comment && endsWithContinuation(logical) && (line = reader.readLine()) != null) {
                logical.append(System.lineSeparator()).append(line);
            }
            String text = logical.toString();
            String trimmed = text.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("#") || trimmed.startsWith("!")) {
                lines.add(new Line(text, null, null));
            } else {
                Properties single = new Properties();
                single.load(new StringReader(text));
                String key = single.stringPropertyNames().iterator().next();
                String value = single.getProperty(key);
                super.put(key, value);
                lines.add(new Line(text, key, value));
            }
        }
    }

    /**
     * Sets key to value: an entry already in the file keeps its place, a new one is written after
     * the existing lines.
     */
    public synchronized void add(String key, String value) {
        setProperty(key, value);
        if (!hasLine(key)) {
            addedKeys.add(key);
        }
    }

    /**
     * Writes the properties back in their loaded layout; comments, if not null, is written first
     * as comment lines. No date line is added, so repeated stores do not pile up comments. The
     * stream is flushed but not closed.
     */
    @Override
    public synchronized void store(OutputStream out, String comments) throws IOException {
        Writer writer = new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.ISO_8859_1));
        if (comments != null) {
            for (String comment : comments.split("\\R")) {
                writeLine(writer, "#" + comment);
            }
        }
        Set<String> written = new LinkedHashSet<>();
        for (Line line : lines) {
            if (line.key == null) {
                writeLine(writer, line.text);
            } else if (containsKey(line.key) && written.add(line.key)) {
                String value = getProperty(line.key);
                if (value != null && value.equals(line.value)) {
                    writeLine(writer, line.text);
                } else {
                    writeEntry(writer, line.key, value);
                }
            }
        }
        for (String key : addedKeys) {
            if (containsKey(key) && written.add(key)) {
                writeEntry(writer, key, getProperty(key));
            }
        }
        // entries put by other means than add are written last
        for (String key : stringPropertyNames()) {
            if (written.add(key)) {
                writeEntry(writer, key, getProperty(key));
            }
        }
        writer.flush();
    }

    private boolean hasLine(String key) {
        for (Line line : lines) {
            if (key.equals(line.key)) {
                return true;
            }
        }
        return false;
    }

    private static boolean endsWithContinuation(CharSequence line) {
        int backslashes = 0;
        for (int i = line.length() - 1; i >= 0 && line.charAt(i) == '\\'; i--) {
            backslashes++;
        }
        return backslashes % 2 == 1;
    }

    private static void writeEntry(Writer writer, String key, String value) throws IOException {
        writeLine(writer, escape(key, true) + "=" + escape(value == null ? "" : value, false));
    }

    private static void writeLine(Writer writer, String text) throws IOException {
        writer.write(text);
        writer.write(System.lineSeparator());
    }

    /**
     * Escapes text the way Properties.store does: backslash, separators and comment characters,
     * control characters, characters outside ISO 8859-1 as \\uXXXX, and spaces in keys or at the
     * start of a value.
     */
    private static String escape(String text, boolean isKey) {
        StringBuilder sb = new StringBuilder(text.length() * 2);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case ' ':
                    if (i == 0 || isKey) {
                        sb.append('\\');
                    }
                    sb.append(' ');
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case '\\':
                case '=':
                case ':':
                case '#':
                case '!':
                    sb.append('\\').append(c);
                    break;
                default:
                    if (c < 0x0020 || c > 0x007e) {
                        sb.append(String.format("\\u%04X", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
