package androidx.databinding;

/**
 * The mapper that DataBindingUtil loads by this name, which the data-binding compiler writes in a
 * Gradle build: it joins the mappers of the modules with data-binding layouts; the app module's mapper
 * brings in those of the modules it uses.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.fendebex.commons.DataBinderMapperImpl());
    addMapper(new com.shopify.sample.DataBinderMapperImpl());
    addMapper("com.fendebex.pulse");
  }
}
