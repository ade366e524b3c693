/*
 * Lazily created singleton that tracks the current, selected and previous editing tools. Creation
 * is not synchronized, so it assumes single-threaded first access.
 */
package com.welrolin.screenrecorder.edit;

public class ToolManager {
    private static ToolManager instance = null;
    private EditTool currentTool;
    private EditTool selectedTool;
    private EditTool previousTool;
    private ToolManager(){
    }

    public static ToolManager getInstance(){
        if (instance == null){
            instance = new ToolManager();
        }
        return instance;
    }

    public void setSelectedTool(EditTool tool){
        selectedTool = tool;
    }

    public EditTool getSelectedTool(){
        return selectedTool;
    }

    /**
     * Clearing the current tool with null while a tool is selected records that selected tool as
     * previous. Setting a non-null tool leaves the previous tool untouched.
     */
    public void setCurrentTool(EditTool tool){
        currentTool = tool;
        if (currentTool == null && selectedTool != null){
            previousTool = selectedTool;
        }
    }

    public EditTool getCurrentTool() {
        return currentTool;
    }

    public EditTool getPreviousTool() {
        return previousTool;
    }

    public void setPreviousTool(EditTool previousTool) {
        this.previousTool = previousTool;
    }
}
