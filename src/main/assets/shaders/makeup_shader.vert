// The make-up quad: its position through the model-view-projection matrix, its texture coordinate as it is.
uniform mat4 u_ModelViewProjection;

attribute vec4 a_Position;
attribute vec2 a_TexCoord;

varying vec2 v_TexCoord;

void main() {
    gl_Position = u_ModelViewProjection * a_Position;
    v_TexCoord = a_TexCoord;
}
