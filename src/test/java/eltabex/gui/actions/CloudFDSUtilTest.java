/*
 * Starts one CloudFDSService on a free localhost port for the whole class, points CloudFDSUtil at
 * it through the eltabex.cloudfds.uri property, and restores the right key in preferences before
 * each test. Files and simulations pile up across tests in that one service, so each test uploads
 * its own model and finds its simulation by id. The upload and status helpers serve all the run,
 * stop and error checks.
 */
package eltabex.gui.actions;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cloudfds.CloudFDSService;
import eltabex.PyroPrefs;
import eltabex.gui.CloudFDSDlg;
import eltabex.gui.actions.CloudFDSUtil.FDS_FEA_STATUS;

/**
 * Runs the cloud jobs against the stand-in of the service on a free localhost port.
 */
class CloudFDSUtilTest
{
	private static final String s_apiKey = "test-key";
	private static final CloudFDSDlg.CFD_FEA_Params s_params
			= new CloudFDSDlg.CFD_FEA_Params(s_apiKey, 2, "8GB", new CloudFDSDlg.FDSVersion("fds.sh"));
	private static String s_address;
	@TempDir
	static Path s_dir;

	@BeforeAll
	static void startService() throws Exception
	{
		// Port 0 makes the system pick a free port; the socket closes at once so the service can
		// bind that port.
		try(ServerSocket socket = new ServerSocket(0))
		{
			s_address = "http://localhost:" + socket.getLocalPort();
		}
		System.setProperty("eltabex.cloudfds.uri", s_address);
		CloudFDSService.main(new String[] {s_address.substring(17), s_apiKey});
	}
	@BeforeEach
	void storeKey()
	{
		// Reset before each test because the options test leaves a wrong key behind.
		PyroPrefs.setString(PyroPrefs.FDSFEA_ApiKey, s_apiKey);
	}

	@Test
	void optionsAreTheServicesAndEmptyForAWrongKey()
	{
		CloudFDSUtil.SimOptions options = CloudFDSUtil.getSimOptions();
		// The expected list holds Integers, so this holds only if cpuOptions holds Integer values;
		// a list of Longs would not be equal.
		assertEquals(List.of(1, 2, 4, 8), options.cpuOptions);
		assertEquals(List.of("4GB", "8GB", "16GB"), options.memoryOptions);
		PyroPrefs.setString(PyroPrefs.FDSFEA_ApiKey, "wrong");
		options = CloudFDSUtil.getSimOptions();
		assertTrue(options.cpuOptions.isEmpty() && options.memoryOptions.isEmpty());
	}

	@Test
	void uploadedModelRunsToCompletionAndItsResultsDownload() throws Exception
	{
		String folder = upload();
		int id = CloudFDSUtil.startSim(folder, s_params);
		assertEquals(FDS_FEA_STATUS.RUNNING, status(id));
		// Polls at most 50 times, 200 ms apart, which is about ten seconds; the loop itself never
		// fails, and the next assertion does.
		for(int tries = 0; tries < 50 && status(id) == FDS_FEA_STATUS.RUNNING; tries++)
			Thread.sleep(200);
		assertEquals(FDS_FEA_STATUS.COMPLETED, status(id));

		JSONObject results = CloudFDSUtil.getSimulationResults(folder);
		String url = (String)CloudFDSUtil.getDownloadMetadata((Long)results.get("id")).get("url");
		byte[] archive = HttpClient.newHttpClient()
				.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofByteArray())
				.body();
		assertEquals(results.get("size"), (long)archive.length);
		// The archive must start with the two gzip signature bytes.
		assertArrayEquals(new byte[] {0x1f, (byte)0x8b}, new byte[] {archive[0], archive[1]});
	}

	@Test
	void stoppedSimulationIsStopped() throws Exception
	{
		int id = CloudFDSUtil.startSim(upload(), s_params);
		CloudFDSUtil.stopSim(s_params, id, true);
		assertEquals(FDS_FEA_STATUS.STOPPED, status(id));
	}

	@Test
	void errorsCarryTheServicesAnswerOrTheRealStatus() throws Exception
	{
		String folder = upload();
		CloudFDSUtil.StartSimException rejected = assertThrows(CloudFDSUtil.StartSimException.class,
				() -> CloudFDSUtil.startSim(folder, new CloudFDSDlg.CFD_FEA_Params(s_apiKey, 3, "8GB", s_params.version)));
		// The message carries only the HTTP status; the service's own text is in
		// responseEntityStr.
		assertEquals("400", rejected.getMessage());
		assertTrue(rejected.responseEntityStr.contains("Invalid cpu: 3"));

		assertEquals("Invalid api key: 401",
				assertThrows(CloudFDSUtil.HttpException.class, () -> CloudFDSUtil.getSimsList("wrong")).getMessage());
		assertEquals("Request failed: 404",
				assertThrows(CloudFDSUtil.HttpException.class,
						() -> CloudFDSUtil.uploadFile(s_address + "/upload/999", s_dir.resolve("room.fds").toFile())).getMessage());
	}

	private static String upload() throws Exception
	{
		File model = Files.writeString(s_dir.resolve("room.fds"), "&HEAD CHID='room' /\n").toFile();
		String folder = CloudFDSUtil.getFolderName(model);
		CloudFDSUtil.uploadFile(CloudFDSUtil.getUploadLocation(model, folder, s_params), model);
		return folder;
	}
	private static FDS_FEA_STATUS status(int id) throws Exception
	{
		for(Object sim : CloudFDSUtil.getSimsList(s_apiKey))
		{
			// JSON ids come back as Long, so id is widened and boxed to a Long; an Integer would
			// never equal them.
			if(((JSONObject)sim).get("id").equals((long)id))
				return CloudFDSUtil.getStatusFromCode((Long)((JSONObject)sim).get("status"));
		}
		return null;
	}
}
