/*
 * Runs the cloud FDS calls of CloudFDSUtil once, in order, against the service named by the
 * eltabex.cloudfds.uri property, and prints each answer. It takes the first core and memory option
 * offered, uploads the model, starts a simulation and polls until the first listed one leaves
 * RUNNING. It then starts and stops a second run, reads the folder's results and download link,
 * and ends by provoking a refused start and a wrong-key failure.
 */
import java.io.File;

import org.json.simple.JSONObject;

import eltabex.PyroPrefs;
import eltabex.gui.CloudFDSDlg;
import eltabex.gui.actions.CloudFDSUtil;

/**
 * Goes through the cloud FDS jobs on a model file, printing what each call returns:
 * java -cp target/eltabex.jar -Deltabex.cloudfds.uri=http://localhost:PORT examples/CloudFDSExample.java MODEL API_KEY
 */
public class CloudFDSExample
{
	public static void main(String[] args) throws Exception
	{
		File model = new File(args[0]);
		String apiKey = args[1];
		// the options and results calls read the key from the preferences
		PyroPrefs.setString(PyroPrefs.FDSFEA_ApiKey, apiKey);

		CloudFDSUtil.SimOptions options = CloudFDSUtil.getSimOptions();
		System.out.println("Options: cores " + options.cpuOptions + ", memory " + options.memoryOptions);
		CloudFDSDlg.CFD_FEA_Params params = new CloudFDSDlg.CFD_FEA_Params(
				apiKey,
				options.cpuOptions.iterator().next(),
				options.memoryOptions.iterator().next(),
				new CloudFDSDlg.FDSVersion("fds.sh"));

		String folder = CloudFDSUtil.getFolderName(model);
		String url = CloudFDSUtil.getUploadLocation(model, folder, params);
		CloudFDSUtil.uploadFile(url, model);
		System.out.println("Upload: " + model + " to folder " + folder + " at " + url);

		int id = CloudFDSUtil.startSim(folder, params);
		System.out.println("Start: simulation " + id);
		CloudFDSUtil.FDS_FEA_STATUS status;
		do
		{
			Thread.sleep(1000);
			JSONObject sim = (JSONObject)CloudFDSUtil.getSimsList(apiKey).get(0);
			// json-simple gives whole numbers as Long, hence the cast before the code is mapped to
			// a status.
			status = CloudFDSUtil.getStatusFromCode((Long)sim.get("status"));
			System.out.println("List: " + sim + ", status " + status);
		}
		while(status == CloudFDSUtil.FDS_FEA_STATUS.RUNNING);

		// A second run is started only so that stopSim has a running simulation to act on.
		int stopId = CloudFDSUtil.startSim(folder, params);
		CloudFDSUtil.stopSim(params, stopId, true);
		System.out.println("Stop: " + CloudFDSUtil.getSimsList(apiKey).get(1));

		JSONObject results = CloudFDSUtil.getSimulationResults(folder);
		System.out.println("Results: " + results);
		System.out.println("Download: " + CloudFDSUtil.getDownloadMetadata((Long)results.get("id")));

		try
		{
			// Three cores with the other parameters kept is a start that the catch below expects
			// the service to refuse.
			CloudFDSUtil.startSim(folder, new CloudFDSDlg.CFD_FEA_Params(apiKey, 3, params.ramOpt, params.version));
		}
		catch(CloudFDSUtil.StartSimException e)
		{
			System.out.println("Rejected start: " + e.getMessage() + " " + e.responseEntityStr);
		}
		try
		{
			CloudFDSUtil.getSimsList("wrong-key");
		}
		catch(CloudFDSUtil.HttpException e)
		{
			System.out.println("Wrong key: " + e.getMessage());
		}
	}
}
