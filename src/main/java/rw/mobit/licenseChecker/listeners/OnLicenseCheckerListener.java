/*
 * Three no-argument callbacks that implementers supply: allow, dontAllow and appError.
 */
package rw.mobit.licenseChecker.listeners;

public interface OnLicenseCheckerListener {
    public void allow();
    public void dontAllow();
    public void appError();
}
