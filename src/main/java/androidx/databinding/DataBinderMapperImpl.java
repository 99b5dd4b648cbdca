package androidx.databinding;

/**
 * What the data-binding compiler generates for the app: DataBindingUtil loads this class by name and
 * asks the app's mapper for the binding of each layout.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {

    DataBinderMapperImpl() {
        addMapper(new fr.rendatec.strasbourg.DataBinderMapperImpl());
    }
}
