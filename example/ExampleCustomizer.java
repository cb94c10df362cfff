/*
 * Looks up every FieldCustomizerRegistration under the "Services/FieldCustomizerSupport" folder
 * and prints each as "customizer -> field". The class carries IJCCustomizer for String and
 * Integer, and its Customizer methods do nothing. The test below compiles and runs this class and
 * expects one line per field.
 */
import com.im.commons.nbcommons.FieldCustomizerSupport.FieldCustomizerRegistration;
import com.im.commons.nbcommons.IJCCustomizer;

import java.beans.Customizer;
import java.beans.PropertyChangeListener;

import org.openide.util.lookup.Lookups;

/**
 * A customizer registered for two field classes; main prints each registration the lookup finds.
 */
@IJCCustomizer(fields = {String.class, Integer.class})
public class ExampleCustomizer implements Customizer {

    @Override
    public void setObject(Object bean) {
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
    }

    public static void main(String[] args) {
        // Registrations are read from this folder path, so it has to match the folder the
        // registrations are placed in. Their order is not relied on, because the test sorts the
        // printed lines.
        for (FieldCustomizerRegistration r : Lookups.forPath("Services/FieldCustomizerSupport")
                .lookupAll(FieldCustomizerRegistration.class)) {
            System.out.println(r.getCustomizer() + " -> " + r.getField());
        }
    }

}
