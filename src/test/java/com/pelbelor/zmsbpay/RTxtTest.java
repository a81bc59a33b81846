/*
 * Reads the R.txt that aapt wrote, splits each line into "int", resource type, name and value, and
 * compares the value with the same-named field of the matching R nested class, found by
 * reflection.
 */
package com.pelbelor.zmsbpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

/** Every resource that aapt compiled has the id that R.java gives it (res/values/public.xml pins them). */
public class RTxtTest {

	@Test
	public void compiledIdsMatchRJava() throws Exception {
		List<String> lines = Files.readAllLines(Paths.get("target/aapt-R/R.txt"), StandardCharsets.UTF_8);
		assertTrue(!lines.isEmpty());
		for (String line : lines) {
			String[] parts = line.split(" ");
			// Lines not starting with plain "int" and all styleable entries are skipped;
			// Integer.decode accepts the hex value with its 0x prefix.
			if (!"int".equals(parts[0]) || "styleable".equals(parts[1])) {
				continue;
			}
			Class<?> type = Class.forName("com.pelbelor.zmsbpay.R$" + parts[1]);
			int expected = type.getField(parts[2]).getInt(null);
			assertEquals(line, expected, Integer.decode(parts[3]).intValue());
		}
	}
}
