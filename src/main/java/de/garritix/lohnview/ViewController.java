/*
 * Singleton holding which of three views (archive, CD, search) is active, whether each may be
 * selected, and a refresh-tabs flag. Each setter broadcasts a change event to the registered
 * listeners. Selecting a view first clears the other two, so at most one is active. While that
 * view is disabled, the call is ignored and no event is sent.
 */
package de.garritix.lohnview;

import de.garritix.lohnview.events.ViewControllerChangeEvent;
import de.garritix.lohnview.events.ViewControllerChangeListenerIF;

import java.util.Vector;

/**
 * Enthält globale Flags, welchen View-Inhalt gerade angezeigt werden soll
 */
public class ViewController {

  /**
   * Created lazily on the first getInstance call and reused after that.
   */
  private static ViewController instance;

  private boolean  archiveView;
  private boolean  cdView;
  private boolean  seachView;

  private boolean  archiveViewEnabled = true;
  private boolean  cdViewEnabled      = true;
  private boolean  seachViewEnabled   = true;

  private boolean  refreshTabs = false;

  /**
   * Copy-on-write list: add and remove swap in a modified clone under the lock, so fireChanged can
   * walk the snapshot it read without locking even while listeners change. It stays null until the
   * first listener is added.
   */
  private Vector<ViewControllerChangeListenerIF> viewControllListeners;

  private ViewController() {
  }

  public static ViewController getInstance(){
    if(instance == null){
      instance = new ViewController();
    }

    return instance;
  }

  public synchronized void addViewChangeListener(ViewControllerChangeListenerIF l) {
    Vector<ViewControllerChangeListenerIF> v = viewControllListeners == null ? new Vector<ViewControllerChangeListenerIF>(2) : (Vector<ViewControllerChangeListenerIF>) viewControllListeners.clone();
    // Duplicates are skipped, so a listener registered twice is notified only once.
    if (!v.contains(l)) {
      v.addElement(l);
      viewControllListeners = v;
    }
  }

  public synchronized void removeViewChangeListener(ViewControllerChangeListenerIF l) {
    // Removing a listener that was never added, or removing before any registration, does nothing.
    if (viewControllListeners == null || !viewControllListeners.contains(l)) {
      return;
    }
    Vector<ViewControllerChangeListenerIF> v = (Vector<ViewControllerChangeListenerIF>) viewControllListeners.clone();
    v.remove(l);
    viewControllListeners = v;
  }

  protected void fireChanged(ViewControllerChangeEvent e) {
    if (viewControllListeners != null) {
      // The field is read once so the loop runs over one fixed snapshot.
      Vector<ViewControllerChangeListenerIF> listeners = viewControllListeners;
      int count = listeners.size();
      for (int i = 0; i < count; i++) {
        listeners.elementAt(i).viewChanged(e);
      }
    }
  }

  private void resetView() {
    archiveView =false;
    cdView = false;
    seachView = false;
  }

  /**
   *
   * @param dateView boolean
   */
  public void setArchiveView(boolean  dateView) {

    // Does nothing, with no event, while the archive view is disabled; passing false clears all
    // views and leaves none active.
    if(isArchiveViewEnabled()){

      resetView();

      archiveView = dateView;

      fireChanged(new ViewControllerChangeEvent(this));
    }
  }

  public void setCdView(boolean  employerView){
    if(isCdViewEnabled()) {
      
      resetView();
      
      cdView = employerView;
      fireChanged(new ViewControllerChangeEvent(this));
    }
  }

  public void setSeachView(boolean  seachView){
    if(isSeachViewEnabled()) {
      resetView();
      
      this.seachView = seachView;
      fireChanged(new ViewControllerChangeEvent(this));
    }
  }

  /**
   *
   * @return boolean
   */
  public boolean isArchiveView() {
    return archiveView;
  }

  /**
   *
   * @return boolean
   */
  public boolean  isCdView() {
    return cdView;
  }

  /**
   *
   * @return boolean
   */
  public boolean  isSeachView() {
    return seachView;
  }

  /**
   *
   * @return boolean
   */
  public boolean  isArchiveViewEnabled() {
    return archiveViewEnabled;
  }

  /**
   *
   * @param archiveViewEnabled boolean
   */
  public void setArchiveViewEnabled(boolean archiveViewEnabled) {
    // Disabling does not clear an archive view that is already active; it only blocks later
    // setArchiveView calls.
    this.archiveViewEnabled = archiveViewEnabled;

    fireChanged(new ViewControllerChangeEvent(this));
  }

  /**
   *
   * @return boolean
   */
  public boolean isCdViewEnabled() {
    return cdViewEnabled;
  }

  /**
   *
   * @param cdViewEnabled boolean
   */
  public void setCdViewEnabled(boolean cdViewEnabled) {
    this.cdViewEnabled = cdViewEnabled;

    fireChanged(new ViewControllerChangeEvent(this));
  }

  /**
   *
   * @return boolean
   */
  public boolean  isSeachViewEnabled(){
    return seachViewEnabled;
  }

  /**
   *
   * @param seachViewEnabled boolean
   */
  public void setSeachViewEnabled(boolean seachViewEnabled){
    this.seachViewEnabled = seachViewEnabled;

    fireChanged(new ViewControllerChangeEvent(this));
  }

  /**
   *
   * @return boolean
   */
  public boolean isRefreshTabs(){
    return refreshTabs;
  }

  /**
   *
   * @param refreshArchiveTree boolean
   */
  public void setRefreshTabs(boolean refreshArchiveTree){
    this.refreshTabs = refreshArchiveTree;

    fireChanged(new ViewControllerChangeEvent(this));
  }

  /**
   * Re-enables all three views and sends one event instead of one per flag.
   */
  public void enableAllTabs(){
    archiveViewEnabled = true;
    seachViewEnabled = true;
    cdViewEnabled =true;

    fireChanged(new ViewControllerChangeEvent(this));
  }
}
