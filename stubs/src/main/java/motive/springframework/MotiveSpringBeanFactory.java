/* Stand-in for the maker's motive.springframework.MotiveSpringBeanFactory (not available); written from its callers in this
   repository. Hands on to Spring's bean factory over the bean-definition file motive-beans.xml on the class path. */
package motive.springframework;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.core.io.ClassPathResource;

public class MotiveSpringBeanFactory {
    public static final String BEAN_DEFINITIONS = "motive-beans.xml";

    private static DefaultListableBeanFactory beanFactory;

    public static synchronized BeanFactory getBeanFactory() {
        if (beanFactory == null) {
            DefaultListableBeanFactory factory = new DefaultListableBeanFactory();
            new XmlBeanDefinitionReader(factory).loadBeanDefinitions(new ClassPathResource(BEAN_DEFINITIONS));
            beanFactory = factory;
        }
        return beanFactory;
    }
}
