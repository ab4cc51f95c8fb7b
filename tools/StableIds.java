import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

/** Builds an aapt2 --stable-ids file from shipped R.java files (non-final "public static int x = 2130771980;").
 *  usage: java StableIds.java <appPackage> <out.txt> <resDir|-> <R.java>...
 *  Real names of value resources whose names contain '.' (styles) are taken from resDir/values*\/*.xml;
 *  entries without a known real name are written with '_' names: aapt2 just reserves their ids. */
public class StableIds {
  public static void main(String[] a) throws Exception {
    String pkg = a[0];
    Map<String, String> realNames = new HashMap<>(); // "style/Foo_Bar" -> "style/Foo.Bar"
    if (!a[2].equals("-") && Files.isDirectory(Path.of(a[2]))) {
      Pattern el = Pattern.compile("<(style|item|string|color|dimen|declare-styleable)\\b[^>]*\\bname=\"([^\"]+)\"");
      try (Stream<Path> s = Files.walk(Path.of(a[2]))) {
        for (Path p : s.filter(p -> p.getParent() != null && p.getParent().getFileName() != null && p.getParent().getFileName().toString().startsWith("values") && p.toString().endsWith(".xml")).toList()) {
          Matcher m = el.matcher(Files.readString(p));
          while (m.find()) {
            String type = m.group(1).equals("item") ? "style" : m.group(1);
            String n = m.group(2);
            if (n.contains(".") || n.contains(":")) realNames.put(type + "/" + n.replace('.', '_').replace(':', '_'), type + "/" + n);
          }
        }
      }
    }
    Pattern cls = Pattern.compile("^\\s*public static (?:final )?class (\\w+)\\s*\\{");
    Pattern fld = Pattern.compile("^\\s*public static (?:final )?int (\\w+)\\s*=\\s*(-?\\d+|0x[0-9a-fA-F]+)\\s*;");
    TreeMap<String, Long> ids = new TreeMap<>();
    Map<Long, String> byId = new HashMap<>();
    int conflicts = 0;
    for (int i = 3; i < a.length; i++) {
      String type = null;
      for (String line : Files.readAllLines(Path.of(a[i]))) {
        Matcher c = cls.matcher(line);
        if (c.find()) { type = c.group(1); continue; }
        Matcher f = fld.matcher(line);
        if (type == null || type.equals("styleable") || !f.find()) continue;
        long v = f.group(2).startsWith("0x") ? Long.parseLong(f.group(2).substring(2), 16) : Long.parseLong(f.group(2));
        if ((v >>> 24) != 0x7f) continue;
        String key = realNames.getOrDefault(type + "/" + f.group(1), type + "/" + f.group(1));
        Long old = ids.put(key, v);
        if (old != null && old != v) { System.err.println("CONFLICT " + key + " " + old + " vs " + v + " in " + a[i]); conflicts++; }
        String other = byId.put(v, key);
        if (other != null && !other.equals(key)) { System.err.println("SAME ID " + Long.toHexString(v) + " for " + other + " and " + key); conflicts++; }
      }
    }
    // aapt2 gives each type one type id: where the shipped R.java files disagree (strings at both 0x7f13 and 0x7f14,
    // attrs at 0x7f03 in one of them), keep the type id most entries of the type have and let the others get free ids
    Map<String, Map<Long, Integer>> typeBytes = new HashMap<>();
    ids.forEach((k, v) -> typeBytes.computeIfAbsent(k.substring(0, k.indexOf('/')), t -> new HashMap<>()).merge((v >> 16) & 0xff, 1, Integer::sum));
    Map<Long, String> owner = new HashMap<>();
    Map<String, Long> chosen = new HashMap<>();
    typeBytes.entrySet().stream()
        .sorted((x, y) -> Collections.max(y.getValue().values()) - Collections.max(x.getValue().values()))
        .forEach(e -> {
          long b = Collections.max(e.getValue().entrySet(), Map.Entry.comparingByValue()).getKey();
          if (owner.putIfAbsent(b, e.getKey()) == null) chosen.put(e.getKey(), b);
        });
    int before = ids.size();
    ids.entrySet().removeIf(e -> !Long.valueOf((e.getValue() >> 16) & 0xff).equals(chosen.get(e.getKey().substring(0, e.getKey().indexOf('/')))));
    if (ids.size() < before) System.out.println("stable ids: " + (before - ids.size()) + " entries left to aapt2, their type id being another type's or a minority");
    StringBuilder sb = new StringBuilder();
    ids.forEach((k, v) -> sb.append(pkg).append(':').append(k).append(" = 0x").append(Long.toHexString(v)).append('\n'));
    Files.writeString(Path.of(a[1]), sb);
    System.out.println("stable ids: " + ids.size() + " entries, " + realNames.size() + " dotted names from res, conflicts: " + conflicts);
    if (conflicts > 0) System.exit(1);
  }
}
