/*
 * Process-wide registry that keeps a list of requested dialog names and tells listeners which
 * dialog is current. showDialog records a name and, while enabled, notifies listeners only when
 * "MiGuideDialog" is queued. If any listener then reports itself visible, further notifications
 * stop until dismissDialog, or removeListener with no visible listener left, turns them back on.
 * Null and duplicate listeners are ignored.
 */
package com.welrolin.screenrecorder.widget;

import java.util.ArrayList;
import java.util.List;

public class DialogManager {
    private static DialogManager instance;
    private List<DialogListener> listeners = new ArrayList<>();
    private List<String> dialogNames = new ArrayList<>();
    private boolean enabled = true;
    /**
     * "InvalidDialog" stands for no dialog; showDialog never adds it to dialogNames.
     */
    private String currentDialog = "InvalidDialog";

    public interface DialogListener {
        void onDialogChanged(String name);
        boolean isVisible();
    }

    private DialogManager(){

    }

    public static DialogManager getInstance() {
        if(instance==null){
            instance = new DialogManager();
        }
        return instance;
    }

    public void addListener(DialogListener listener){
        if(listener==null){
            return;
        }
        if(listeners.contains(listener)){
            return;
        }
        listeners.add(listener);
    }

    /**
     * The dialog name is removed even when the listener was never registered. Notifications are
     * re-enabled only if none of the remaining listeners is visible.
     */
    public void removeListener(DialogListener listener,String dialogName){
        if(listener!=null && listeners.contains(listener)){
            listeners.remove(listener);
        }
        dialogNames.remove(dialogName);
        if(!enabled&&!hasVisibleListener()){
            enabled = true;
        }
    }

    /**
     * Example: one listener that reports visible, then showDialog("MiGuideDialog") passes that
     * name to every listener and sets enabled to false. A later showDialog("X") only queues X. If
     * MiGuideDialog is not queued, currentDialog becomes "InvalidDialog" and no listener is
     * called.
     */
    public void showDialog(String name){
        if(!dialogNames.contains(name)
                &&!"InvalidDialog".equals(name)){
            dialogNames.add(name);
        }

        if(!this.enabled){
            return;
        }

        if(dialogNames.contains("MiGuideDialog")){
            currentDialog = "MiGuideDialog";
            for(int i = 0;i<listeners.size();i++){
                listeners.get(i).onDialogChanged(currentDialog
                        );
                if(listeners.get(i).isVisible()){
                    this.enabled = false;
                }
            }


        }else{
                currentDialog = "InvalidDialog";

        }
    }

    /**
     * enabled is reset whether or not the name was queued. Calling showDialog with the sentinel
     * then re-announces "MiGuideDialog" if it is still in the list.
     */
    public void dismissDialog(String name) {
        try {
            if (dialogNames.contains(name)) {
                dialogNames.remove(name);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        this.enabled = true;
        showDialog("InvalidDialog");

    }

    private boolean hasVisibleListener(){
        if(listeners==null)
            return false;
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i).isVisible()) {
                return true;
            }
        }
        return false;
    }

}
