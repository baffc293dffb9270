// Build tool: runs Debian's aapt so that the arrays keep the type id 0x01 the given R.java holds. aapt v1 aborts
// ("First type is not attr!") when a public.xml pins a type other than attr to 0x01, so aapt packs a copy of res/
// with the arrays pinned to a free type id, and the two type ids are swapped back in the packed resources.arsc.
// Usage: java build/PackRes.java <the aapt package arguments, with -S res and -F out.ap_>
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class PackRes {
	public static void main(String[] args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of("aapt"));
		cmd.addAll(Arrays.asList(args));
		int s = cmd.indexOf("-S") + 1;
		Path res = Paths.get(cmd.get(s)), out = Paths.get(cmd.get(cmd.indexOf("-F") + 1));
		Path copy = Files.createTempDirectory("res");
		try (var files = Files.walk(res)) {
			for (Path p : (Iterable<Path>) files::iterator)
				Files.copy(p, copy.resolve(res.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
		}
		// The arrays take the first type id after those public.xml uses.
		Path pub = copy.resolve("values/public.xml");
		String xml = Files.readString(pub);
		int free = 1;
		for (Matcher m = Pattern.compile("id=\"0x7f(\\p{XDigit}{2})").matcher(xml); m.find(); )
			free = Math.max(free, Integer.parseInt(m.group(1), 16) + 1);
		String moved = xml.replaceAll("(type=\"array\"[^>]*id=\"0x7f)01", "$1" + String.format("%02x", free));
		Files.writeString(pub, moved);
		cmd.set(s, copy.toString());
		int rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
		try (var files = Files.walk(copy)) {
			files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
		if (rc != 0)
			System.exit(rc);
		if (moved.equals(xml))
			return;
		Map<ZipEntry, byte[]> entries = new LinkedHashMap<>();
		try (ZipInputStream in = new ZipInputStream(Files.newInputStream(out))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null; )
				entries.put(e, in.readAllBytes());
		}
		try (ZipOutputStream zo = new ZipOutputStream(Files.newOutputStream(out))) {
			for (Map.Entry<ZipEntry, byte[]> e : entries.entrySet()) {
				byte[] data = e.getValue();
				if (e.getKey().getName().equals("resources.arsc"))
					swapTypes(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN), 1, free);
				ZipEntry z = new ZipEntry(e.getKey().getName());
				z.setMethod(e.getKey().getMethod());
				if (z.getMethod() == ZipEntry.STORED) {
					CRC32 crc = new CRC32();
					crc.update(data);
					z.setSize(data.length);
					z.setCrc(crc.getValue());
				}
				zo.putNextEntry(z);
				zo.write(data);
			}
		}
	}

	/** In each package chunk, swaps type ids a and b: their names in the type string pool and the typeSpec/type chunks' ids. */
	static void swapTypes(ByteBuffer b, int a, int c) {
		for (int pkg = b.getShort(2); pkg < b.limit(); pkg += b.getInt(pkg + 4)) {
			if (b.getShort(pkg) != 0x0200)
				continue;
			int pool = pkg + b.getInt(pkg + 268), offsets = pool + b.getShort(pool + 2);
			int oa = b.getInt(offsets + 4 * (a - 1));
			b.putInt(offsets + 4 * (a - 1), b.getInt(offsets + 4 * (c - 1)));
			b.putInt(offsets + 4 * (c - 1), oa);
			for (int ch = pkg + b.getShort(pkg + 2); ch < pkg + b.getInt(pkg + 4); ch += b.getInt(ch + 4)) {
				int t = b.getShort(ch), id = b.get(ch + 8);
				if ((t == 0x0201 || t == 0x0202) && (id == a || id == c))
					b.put(ch + 8, (byte) (id == a ? c : a));
			}
		}
	}
}
