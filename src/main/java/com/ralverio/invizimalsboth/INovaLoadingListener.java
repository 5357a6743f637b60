/*
 * Callbacks for the start, progress updates and end of loading.
 */
package com.ralverio.invizimalsboth;

//
// Interface INovaLoadingListener.
//
public interface INovaLoadingListener
{
    public void onStartLoading();
    public void onProgressUpdates();
    public void onFinishLoading();
}
