<#function hex value><#local digits = "0123456789ABCDEF"><#return digits[(value / 16)?floor] + digits[value % 16]></#function>
#include <xc.h>
#include "${moduleName?lower_case}.h"
<#list model.initializers as initializer>

<#if initializer.comment?has_content>
/* ${initializer.comment} */
</#if>
void ${moduleName}_${initializer.name}(void)
{
<#list initializer.registers as register>
    ${register.name} = 0x${hex(register.value)};
</#list>
}
</#list>
