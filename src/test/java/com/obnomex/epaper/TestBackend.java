package com.obnomex.epaper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obnomex.p4p.App;
import com.obnomex.p4p.AppState;
import com.obnomex.p4p.C;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Test helper: the backend stand-in (stubs/backend) as a file: URL, and the app started on it.
 */
public final class TestBackend {

	/**
	 * A fresh copy of stubs/backend with each docs/<id>/ zipped into pdf/<id>.zip.
	 */
	public static String url() throws IOException {
		final File src = new File("stubs/backend");
		final File root = Files.createTempDirectory("backend").toFile();
		Files.copy(new File(src, "main.json").toPath(), new File(root, "main.json").toPath());
		Files.copy(new File(src, "pdfplaces.json").toPath(), new File(root, "pdfplaces.json").toPath());
		final File pdf = new File(root, "pdf");
		pdf.mkdir();
		for (File doc : new File(src, "docs").listFiles()) {
			try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(pdf, doc.getName() + ".zip")))) {
				for (File f : doc.listFiles()) {
					zip.putNextEntry(new ZipEntry(f.getName()));
					zip.write(Files.readAllBytes(f.toPath()));
					zip.closeEntry();
				}
			}
		}
		return root.toURI().toString().replaceAll("/$", "");
	}

	/**
	 * Starts the launcher on the backend (a served one when -Dbackend.url is given) and waits
	 * until the state is loaded.
	 */
	public static MainActivity startApp() throws IOException {
		C.get.BASE_URL = System.getProperty("backend.url", url());
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> App.get().getState() != null && App.get().getState().getStatusCode() == AppState.STATUS_READY);
		return activity;
	}

	public static void waitFor(BooleanSupplier cond) {
		final long end = System.currentTimeMillis() + 10000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
