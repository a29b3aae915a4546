/*
 * Static wrappers around library-wide IxteDexJNI queries and license settings. None takes an
 * IxteDex or calls checkEnv, so they need no solver instance.
 */
package ixtedex;

public class LSVersion 
{
	public static final int getMajorVersionNumber() {
		return IxteDexJNI.major_version();
	}

	public static final int getMinorVersionNumber() {
		return IxteDexJNI.minor_version();
	}

	public static final int getBuildDate() {
		return IxteDexJNI.build_date();
	}

	public static final String getPlatform() 
	{
		// The string getters pass an empty StringBuilder for the native call to fill and then
		// return its text.
		StringBuilder buffer = new StringBuilder();
		IxteDexJNI.platform(buffer);
		return buffer.toString();
	}

	public static final String getVersion() 
	{
		StringBuilder buffer = new StringBuilder();
		IxteDexJNI.version(buffer);
		return buffer.toString();
	}

	public static final int getVersionCode() {
		return IxteDexJNI.version_code();
	}

	public static final String getCopyright() 
	{
		StringBuilder buffer = new StringBuilder();
		IxteDexJNI.copyright(buffer);
		return buffer.toString();
	}

	public static final String getInfo() 
	{
		StringBuilder buffer = new StringBuilder();
		IxteDexJNI.info(buffer);
		return buffer.toString();
	}

	public static final String getLicensePath() 
	{
		StringBuilder buffer = new StringBuilder();
		IxteDexJNI.license_path(buffer);
		return buffer.toString();
	}

	public static final void setLicensePath(String licensePath) {
		// Wrapping in new StringBuilder makes a null licensePath throw NullPointerException before
		// the native setter runs; setLicenseContent behaves the same.
		IxteDexJNI.set_license_path(new StringBuilder(licensePath));
	}

	public static final String getLicenseContent() 
	{
		StringBuilder buffer = new StringBuilder();
		IxteDexJNI.license_content(buffer);
		return buffer.toString();
	}

	public static final void setLicenseContent(String licenseContent) {
		IxteDexJNI.set_license_content(new StringBuilder(licenseContent));
	}
}
