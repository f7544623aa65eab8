package com.priteRia.rest;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

/**
 * Chooses a converter per endpoint from the marker annotations on the ApiService method, with Gson
 * for JSON and Simple XML for form endpoints. It returns null when no marker applies, which tells
 * Retrofit to ask the next registered factory.
 */
public class RouterConverterFactory extends Converter.Factory {

    /**
     * Non-strict parsing ignores XML elements and attributes that the target class does not map,
     * and AnnotationStrategy lets model classes name their own converters.
     */
    final Converter.Factory xmlConverterFactory = SimpleXmlConverterFactory.createNonStrict(new Persister(new AnnotationStrategy()));
    final Converter.Factory jsonConverterFactory = GsonConverterFactory.create();

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {

        // Only JsonRequest methods get a body converter; form methods send fields that Retrofit
        // encodes without one.
        for (Annotation methodAnnotation: methodAnnotations) {

            if (methodAnnotation.annotationType() == ApiService.JsonRequest.class) {
                return jsonConverterFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
            }
        }

        return null;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {

        // The first marker found wins, so a method tagged with both markers is parsed by whichever
        // one Java lists first.
        for (Annotation methodAnnotation: annotations) {

            if (methodAnnotation.annotationType() == ApiService.FormRequest.class) {
                return xmlConverterFactory.responseBodyConverter(type, annotations, retrofit);
            } else if (methodAnnotation.annotationType() == ApiService.JsonRequest.class) {
                return jsonConverterFactory.responseBodyConverter(type, annotations, retrofit);
            }
        }

        return null;
    }
}
