// The camera image with each make-up layer laid over it: a layer's texture alpha says where, its colour
// (with its alpha as strength) says what. Left of the split the camera image stays bare (before/after).
#extension GL_OES_EGL_image_external : require

precision mediump float;

struct Uniforms {
    vec4 _BlushColor;
    vec4 _EyeshadowColor;
    vec4 _EyeContourColor;
    vec4 _EyelashesColor;
    vec4 _KohlColor;
    vec4 _LipstickColor;
};

uniform Uniforms uniforms;
uniform samplerExternalOES _CameraTex;
uniform sampler2D _BlushTex;
uniform sampler2D _EyeshadowTex;
uniform sampler2D _LipstickTex;
uniform sampler2D _EyeContourTex;
uniform sampler2D _EyelashesTex;
uniform sampler2D _KohlTex;
uniform float u_SplitPercent;

varying vec2 v_TexCoord;

vec3 layer(vec3 base, sampler2D mask, vec4 color) {
    return mix(base, color.rgb, texture2D(mask, v_TexCoord).a * color.a);
}

void main() {
    vec4 camera = texture2D(_CameraTex, v_TexCoord);
    if (v_TexCoord.x < u_SplitPercent) {
        gl_FragColor = camera;
        return;
    }
    vec3 color = camera.rgb;
    color = layer(color, _BlushTex, uniforms._BlushColor);
    color = layer(color, _EyeshadowTex, uniforms._EyeshadowColor);
    color = layer(color, _EyeContourTex, uniforms._EyeContourColor);
    color = layer(color, _KohlTex, uniforms._KohlColor);
    color = layer(color, _EyelashesTex, uniforms._EyelashesColor);
    color = layer(color, _LipstickTex, uniforms._LipstickColor);
    gl_FragColor = vec4(color, camera.a);
}
