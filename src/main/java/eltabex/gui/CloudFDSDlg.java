package eltabex.gui;

/**
 * Holds the settings of a cloud FDS run. Nothing in the program opens a cloud dialog yet.
 */
public class CloudFDSDlg
{
	public static class CFD_FEA_Params
	{
		public String apiKey;
		public int numCores;
		public String ramOpt;
		public FDSVersion version;

		public CFD_FEA_Params(String apiKey, int numCores, String ramOpt, FDSVersion version)
		{
			this.apiKey = apiKey;
			this.numCores = numCores;
			this.ramOpt = ramOpt;
			this.version = version;
		}
	}

	/**
	 * An FDS version; its value names the run script the cloud service runs for it.
	 */
	public static class FDSVersion
	{
		public final String value;

		public FDSVersion(String value)
		{
			this.value = value;
		}
	}
}
