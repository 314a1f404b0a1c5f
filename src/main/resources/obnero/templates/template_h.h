#ifndef ${moduleName}_H
#define ${moduleName}_H
<#list model.initializers as initializer>

void ${moduleName}_${initializer.name}(void);
</#list>

#endif
