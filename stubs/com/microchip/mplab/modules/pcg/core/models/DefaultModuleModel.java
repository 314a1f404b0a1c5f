/* Stand-in of the host's API: a module's initializers and the selected one. Options are compared whole. */
package com.microchip.mplab.modules.pcg.core.models;

import com.microchip.mplab.modules.pcg.core.elements.Initializer;

import java.util.ArrayList;
import java.util.List;

public class DefaultModuleModel implements ModuleConfigurationModel {

    private final List<Initializer> initializers = new ArrayList<>();
    private int selected;

    /** The name and instance key the model in the host; the stand-in keeps a model per mode and needs neither. */
    public DefaultModuleModel(String name, String instance) {
    }

    @Override
    public List<Initializer> getInitializers() {
        return initializers;
    }

    public void addInitializer(Initializer initializer) {
        initializers.add(initializer);
    }

    public void removeSelectedInitializer() {
        initializers.remove(selected);
        selected = Math.min(selected, initializers.size() - 1);
    }

    public int getSelectedInitializerIndex() {
        return selected;
    }

    public void setSelectedInitializer(int index) {
        selected = index;
    }

    public Initializer getSelectedInitializer() {
        return initializers.get(selected);
    }

    public void setSelectedInitializerName(String name) {
        getSelectedInitializer().setName(name);
    }

    public void setSelectedInitializerComment(String comment) {
        getSelectedInitializer().setComment(comment);
    }

    public void updateSelectedInitializerByAlias(String alias, String option) {
        getSelectedInitializer().setOptionByAlias(alias, option);
    }

    public boolean anyInitializerUsesByAlias(String alias, String option) {
        for (Initializer initializer : initializers) {
            if (option.equals(initializer.getOptionByAlias(alias))) {
                return true;
            }
        }
        return false;
    }

    public boolean anyInitializerExceptSelectedUsesByAlias(String alias, String option) {
        for (int i = 0; i < initializers.size(); i++) {
            if (i != selected && option.equals(initializers.get(i).getOptionByAlias(alias))) {
                return true;
            }
        }
        return false;
    }

    /** The model holds nothing that outlives its mode, so there is nothing to release. */
    public void cleanUp() {
    }
}
