/*
 * Annotation processor that turns each type annotated with IJCCustomizer into layer entries in one
 * Services folder. handleProcess walks the annotated elements. handleFieldCustomizer checks the
 * type against java.beans.Customizer and collects the field class names. writeField then emits one
 * .instance file per field, whose instanceCreate calls createFieldCustomizerRegistration with the
 * customizer and field attributes. The class registers itself as a Processor service so that
 * compilers find it.
 */
package com.im.commons.nbcommons.util;

import com.im.commons.nbcommons.FieldCustomizerSupport;
import com.im.commons.nbcommons.IJCCustomizer;

import java.lang.annotation.AnnotationTypeMismatchException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.processing.Messager;
import javax.annotation.processing.Processor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.MirroredTypesException;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.SimpleTypeVisitor8;
import javax.lang.model.util.Types;
import javax.tools.Diagnostic;

import org.openide.filesystems.annotations.LayerBuilder;
import org.openide.filesystems.annotations.LayerGeneratingProcessor;
import org.openide.filesystems.annotations.LayerGenerationException;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = Processor.class)
@SupportedAnnotationTypes(value = {"com.im.commons.nbcommons.IJCCustomizer"})
@SupportedSourceVersion(SourceVersion.RELEASE_8)
public class FieldCustomizerAnnotationProvider extends LayerGeneratingProcessor {

    private static final Logger LOG = Logger.getLogger(FieldCustomizerAnnotationProvider.class.getName());

    private static final String CUSTOMIZER_INTERFACE = "java.beans.Customizer";
    // Evaluates to "Services/FieldCustomizerSupport", the folder shared by every registration.
    private static final String LOOKUP_PATH = "Services/" + FieldCustomizerSupport.class.getSimpleName();

    @Override
    protected boolean handleProcess(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) throws LayerGenerationException {
        Set<? extends Element> annotatedElements = roundEnv.getElementsAnnotatedWith(IJCCustomizer.class);

        for (Element e : annotatedElements) {
            try {
                IJCCustomizer annotation = e.getAnnotation(IJCCustomizer.class);
                if (annotation == null) {
                    continue;
                }

                handleFieldCustomizer(e, annotation);

            } catch (ClassCastException ex) {
                // The error is only logged as a warning, not reported to the compiler, so the loop
                // carries on with the remaining elements.
                String customizerClass = "";
                if (e != null) {
                    customizerClass = ((TypeElement) e).getQualifiedName().toString();
                }
                LOG.log(Level.WARNING, "IJCCustomizer error " + customizerClass, ex);
            }
        }
        // Returning true claims the IJCCustomizer annotation for this processor.
        return true;
    }

    private void handleFieldCustomizer(Element e, IJCCustomizer fieldCust) {
        Messager messager = processingEnv.getMessager();
        LayerBuilder builder = layer(e);
        String customizerClass = ((TypeElement) e).getQualifiedName().toString();

        // A missing Customizer implementation prints a compiler error, but the layer entries below
        // are still written.
        checkImplementsInterface(e);

        List<String> fields = new ArrayList<>();
        // At compile time, reading a Class[] member usually throws MirroredTypesException because
        // the classes are not loaded, so the catch below takes the names from the type mirrors.
        try {
            Class[] fieldClasses = fieldCust.fields();
            for (Class fieldClass : fieldClasses) {
                fields.add(fieldClass.getName());
            }
        } catch (MirroredTypesException mte) {
            List<? extends TypeMirror> tms = mte.getTypeMirrors();
            for (final TypeMirror tm : tms) {
                // Only declared types yield a name; any other mirror, such as an array or
                // primitive, falls to the visitor's default and adds null.
                fields.add(tm.accept(new SimpleTypeVisitor8<String, Object>() {
                    @Override
                    public String visitDeclared(DeclaredType t, Object p) {
                        return ((TypeElement) t.asElement()).getQualifiedName().toString();
                    }
                }, null));
            }
        } catch (AnnotationTypeMismatchException atme) {
            // A mismatched annotation value stops this type after reporting the error, so no
            // entries are written for it.
            messager.printMessage(Diagnostic.Kind.ERROR, customizerClass + ": " + atme.getLocalizedMessage());
            return;
        }

        // One layer file is written per field, so an empty fields array writes nothing.
        fields.forEach((field) -> {
            writeField(builder, customizerClass, field);
        });
    }

    private void writeField(LayerBuilder builder, String customizerClass, String field) {
        // Example: customizer a.B with field c.D gives
        // Services/FieldCustomizerSupport/Registration-a.B-c.D.instance.
        LayerBuilder.File file = builder.file(LOOKUP_PATH + "/Registration-" + customizerClass + "-" + field + ".instance");
        // Points at the static factory, which reads the two string attributes set next when the
        // instance is created.
        file.methodvalue("instanceCreate", FieldCustomizerSupport.class.getName(), "createFieldCustomizerRegistration");
        file.stringvalue(FieldCustomizerSupport.CUSTOMIZER, customizerClass);
        file.stringvalue(FieldCustomizerSupport.FIELDS, field);
        // Lets lookups filter by FieldCustomizerRegistration without creating the instance.
        file.stringvalue("instanceOf", FieldCustomizerSupport.FieldCustomizerRegistration.class.getName());
        file.write();
    }

    private void checkImplementsInterface(Element e) {
        Types types = processingEnv.getTypeUtils();
        TypeElement customizerType = processingEnv.getElementUtils().getTypeElement(CUSTOMIZER_INTERFACE);
        Messager messager = processingEnv.getMessager();
        TypeElement te = (TypeElement) e;

        // isSubtype also accepts types that get Customizer through a superclass or superinterface.
        if (!types.isSubtype(e.asType(), customizerType.asType())) {
            messager.printMessage(Diagnostic.Kind.ERROR, te.getQualifiedName()
                + " doesn't implement java.beans.Customizer interface");
        }
    }

}
